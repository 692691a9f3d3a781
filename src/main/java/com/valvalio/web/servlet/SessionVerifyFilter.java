/*
 * Decides for each request whether it may continue down the filter chain or must be sent to an
 * error response. The visit is loaded before any check, then stored and removed after the request,
 * even on failure. Import/export and attachment servlets always need a valid session. Handler
 * calls need one unless open mode is on or the clazz is exempt. Pages need one unless open mode is
 * on or the page is a login, logout or exception page. Failures go to doError, which sends a
 * Tapestry ajax call a JSON body with result code "-1" and other callers a redirect.
 */
package com.valvalio.web.servlet;

import com.valvalio.common.data.IVisit;
import com.valvalio.common.data.impl.DataBus;
import com.valvalio.common.data.impl.DataContext;
import com.valvalio.common.data.impl.Visit;
import com.valvalio.web.BaseFilter;
import com.valvalio.web.view.VisitManager;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 会话校验过滤器
 * @className SessionVerifyFilter
 */
public class SessionVerifyFilter extends BaseFilter {

	/**
	 * 日志记录器
	 */
	private static transient Logger log = Logger.getLogger(SessionVerifyFilter.class);
	
	/*
	 * (non-Javadoc)
	 * @see javax.servlet.Filter#doFilter(javax.servlet.ServletRequest, javax.servlet.ServletResponse, javax.servlet.FilterChain)
	 */
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		
		HttpServletRequest hreq = (HttpServletRequest)req;
		HttpServletResponse hres = (HttpServletResponse)res;

		try {
			// Runs before any check, so isLegalSession can read the visit through getVisit.
			loadVisit(hreq);
			
			// Removes every '/', so "/handler" becomes "handler". The kind of request is kept in
			// locals: one filter instance serves all request threads at once.
			String servletName = hreq.getServletPath().replaceAll("/", "");
			boolean isHandlerServlet = isHandlerServlet(servletName);
			boolean isImpExpServlet = isImpExpServlet(servletName);
			boolean isAttachServlet = isAttachServlet(servletName);
			
			String page = getPageName(hreq);
			
			// These servlets have no open mode or exemptions: a valid session is the only way
			// through.
			if(isImpExpServlet || isAttachServlet){
				if(isLegalSession(hreq,hres,null)){
					doVerifyFilter(req,res,chain);
				}else{
					doError(hreq,hres,chain);
				}
				return ;
			}
			
			if(isHandlerServlet){
				if(isOpenForHandler()){
					doVerifyFilter(req,res,chain);
					return ;
				}
				
				String clazz = getClazzName(hreq);
				// A handler request with no clazz passes unchecked. HttpHandlerServlet then
				// answers it with an error body.
				if(clazz != null && !"".equals(clazz)){
					if(isExceptionClazz(clazz) 
							|| isJSVariableClazz(clazz) 
							|| isExcludeClazz(clazz)){
						doVerifyFilter(req,res,chain);
						return ;
					}else{
						if(isLegalSession(hreq,hres,clazz)){
							doVerifyFilter(req,res,chain);
						}else{
							doError(hreq,hres,chain);
						}
						return ;
					}
				}
				
				doVerifyFilter(req,res,chain);
				return ;
			}
			
			// Requests with no page name, such as static files, pass without a session check.
			if(page == null || "".equals(page)){
				doVerifyFilter(req,res,chain);
				return ;
			}
			//tapestry or other
			if(isOpenForPage()){
				doVerifyFilter(req,res,chain);
				return;
			}
			
			// Login, exception and logout pages must pass, or a user without a session could never
			// log in or see the error page.
			if( isLoginPage(page) || isExceptionPage(page) || isLogoutPage(page)){
				doVerifyFilter(req,res,chain);
				return ;
			}else if(isLegalSession(hreq,hres,page)){
				doVerifyFilter(req,res,chain);
				return ;
			}else{
				doError(hreq,hres,chain);
				return ;
			}
			
		} catch (IOException ex1) {
			log.error("com.valvalio.web.servlet.SessionVerifyFilter Error-01", ex1);
			throw ex1;
		} catch (ServletException ex2) {
			log.error("com.valvalio.web.servlet.SessionVerifyFilter Error-02", ex2);
			throw ex2;
		} finally {
			// The nested finally makes removeVisit run even when storing fails, and a storing
			// failure is only logged, so it never replaces the request's own outcome.
			try {
				storeVisit(hreq);
			}catch (Exception ex3) {
				log.error("com.valvalio.web.servlet.SessionVerifyFilter Error-03", ex3);
			} finally {
				VisitManager.removeVisit();
			}
		}
	}
	
	/**
	 * The single path into BaseFilter.doFilter, so every allowed request continues the chain the
	 * same way.
	 */
	public void doVerifyFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException{
		super.doFilter(req,res,chain);
	}
	

	/**
	 * When no visit exists, a new one starts with its dirty flag cleared. A request that never
	 * changes it then leaves nothing new to store.
	 */
	public void loadVisit(HttpServletRequest request) {
		IVisit visit = VisitManager.getVisit(request);
		if(visit == null){
			visit = new Visit();
			visit.clearDirty();
			VisitManager.setVisit(visit);
		}
	}
	
	public void storeVisit(HttpServletRequest request){
		VisitManager.storeVisit(request);
	}
	
	/**
	 * A session is legal only when a visit exists and reports itself valid.
	 */
	public boolean isLegalSession(HttpServletRequest request,HttpServletResponse response,String reqTag){
		IVisit visit = getVisit();
		return visit != null && visit.isValidate();
	}

	public void doError(HttpServletRequest request,HttpServletResponse response,FilterChain chain) throws IOException,ServletException {
		StringBuilder params = new StringBuilder();
		String callback = request.getParameter("callback");
		if(isCallbackName(callback)){
			// params stays empty unless the callback passes isCallbackName, so only a checked name
			// is put into the redirect URL.
			params.append("&callback=" + callback);
		}
		// A Tapestry ajax call gets a JSON body with result code "-1" instead of a redirect,
		// JSONP-wrapped when the callback is valid. A handler call is redirected to the exception
		// handler, with the callback passed on only if it is valid. The kind is read from this
		// request, as doFilter reads it.
		boolean isTapestryServlet = isTapestryAppServlet(request);
		boolean isHandlerServlet = isHandlerServlet(request.getServletPath().replaceAll("/", ""));
		if(isTapestryServlet){
			if(isTapestryAjax(request)){
				DataBus bus = new DataBus(new DataContext(),(JSONObject)null);
				bus.getContext().setResultCode("-1");
				bus.getContext().setResultInfo("Login Timeout");
		        String content = bus.toString();
                if(isCallbackName(callback)) {
                    content = callback + '(' + content + ')';
                }
                writeAjaxData(request,response,content);
			}else{
				response.sendRedirect("?service=page/" + getErrorPage());
			}
		}else if(isHandlerServlet){
			// Sends the user to the exception handler through HttpHandlerServlet, carrying on the
			// checked callback for JSONP callers.
			response.sendRedirect("handler?clazz=com.valvalio.web.BaseHttpHandlerException&method=Exception" + params.toString());
		}else{
			response.sendRedirect("?service=page/" + getErrorPage());
		}
	}
	
	/**
	 * Applies the same character rule as HttpHandlerServlet: only letters, digits, '_', '$' and
	 * '.' are allowed, and null or empty is rejected.
	 */
	private static boolean isCallbackName(String name){
		if(name == null || "".equals(name)){
			return false;
		}
		for(int i = 0; i < name.length(); i++){
			char c = name.charAt(i);
			if(!(Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.')){
				return false;
			}
		}
		return true;
	}
	

}
