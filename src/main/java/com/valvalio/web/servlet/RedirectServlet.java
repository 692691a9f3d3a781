/*
 * Maps URLs under a configured page pattern onto one target servlet and forwards to it. Four init
 * parameters are checked at startup: "redirect", "contextroot" and "pagepattern" must start with
 * '/', and "error" must be non-empty. decode cuts the URL after the context root and page pattern.
 * It returns that remainder for static files, the bare target for ajax calls, or
 * "target?service=<service>/<page>" for pages. doService forwards to that result, or redirects the
 * browser to the error target when decode gives null.
 */
package com.valvalio.web.servlet;

import com.valvalio.common.config.GlobalCfg;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 后台系统页面重定向
 * 将page目录下的页面转向redirect配置的servlet处理
 * 路径转换规则参见<code>RedirectServlet.decode</code>
 * 将path:<protocol>://<ip address>:<port>/<context-path>/<page-path>/<page-name>进行转换
 * 转换后path:<redirect>?service=<page-path>/<page-name>
 * @className RedirectServlet
 */
public class RedirectServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	protected final static transient Logger log = Logger.getLogger(RedirectServlet.class);
    

	/**
	 * <servlet-mapping>
     *    <servlet-name>redirect</servlet-name>
     *    <url-pattern>/page/*</url-pattern>
     *  </servlet-mapping>
	 * 
	 * 映射中的contextroot是"/"，结果为<protocol>://<ip address>:<port>/<context-path>/<page-path>/<page-name>
	 * 结果与常规方式的<protocol>://<ip address>:<port>/<page-path>/<page-name>不同，RedirectServlet支持
	 * 前者路径。转换后的路径不包含RedirectServlet的context。
	 */
	private String redirectServlet ;
	private String contextRoot ;
	private String pagePattern ;
	private String error ;

	/*
	 * (non-Javadoc)
	 * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		redirectServlet = config.getInitParameter("redirect");
		// For example, "/demo" passes, while "demo" or an empty value stops the servlet from
		// starting.
		if(redirectServlet == null || "".equals(redirectServlet) || redirectServlet.charAt(0) != '/'){
			throw new ServletException("RedirectServlet init-param name 'redirect' is bad value [" + 
									redirectServlet + "] in web.xml . eg:[/demo]");
		}
		contextRoot = config.getInitParameter("contextroot");
		if(contextRoot == null || "".equals(contextRoot) || contextRoot.charAt(0) != '/'){
			throw new ServletException("RedirectServlet init-param name 'contextroot' is bad value [" + 
									contextRoot + "] in web.xml . eg:[/demo]or[/]");
		}
		pagePattern = config.getInitParameter("pagepattern");
		if(pagePattern == null || "".equals(pagePattern) || pagePattern.charAt(0) != '/'){
			throw new ServletException("RedirectServlet init-param name 'pagepattern' is bad value [" + 
									pagePattern + "] in web.xml . eg:[/page]");
		}
		error = config.getInitParameter("error");
		if(error == null || "".equals(error)){
			throw new ServletException("RedirectServlet init-param name 'error' is bad value [" + 
									error + "] in web.xml . eg:[/demo?service=page/Exception] or [/demo/error.html]");
		}
		
	}

	/*
	 * (non-Javadoc)
	 * @see javax.servlet.GenericServlet#destroy()
	 */
	public void destroy() {
		super.destroy();
		redirectServlet = null;
		pagePattern = null;
		contextRoot = null;
	}

	/**
	 * 路径转换规则<br>
	 * 静态资源返回<page-pattern>之后的路径，无需进行转换<br>
	 * ajax请求返回redirect路径<br>
	 * 动态资源进行页面重定向处理<br>
	 * /<context-path>/<page-pattern>/<service>/<page-name>
	 * /redirect-path?service=<service>/<page-name>
	 *
	 * @param request
	 * @param response
	 * @param isStaticResource
	 * @return 转换后的路径，无法转换时返回null
	 */
	public String decode(HttpServletRequest request,HttpServletResponse response,boolean isStaticResource) throws IOException,ServletException{
		
		String url = request.getRequestURL().toString();
		String service = "";
		String page = "";
		
		if(url == null){
			return null;
		}
		// A context root of "/" adds nothing, so the searched prefix is the page pattern alone,
		// for example "/page".
		String path = "/".equals(contextRoot) ? "" : contextRoot;
		String type = request.getParameter("service");
		boolean isAjaxUrl = type != null && type.equals(GlobalCfg.getProperty("service.ajax.name", "ajax"));
	
		path = path + pagePattern;
		// The prefix is searched in the full URL, scheme and host included, and everything after
		// its first match is kept.
		int index = url.indexOf(path);
		if(index == -1){
			return null;
		}else{
			url = url.substring(index + path.length());
		}
		// For ".../demo/page/js/a.js" this returns "/js/a.js", which doService forwards as is.
		if(isStaticResource){
			return url;
		}else if(isAjaxUrl){
			// The ajax service name comes from "service.ajax.name", default "ajax". The request is
			// forwarded to the target unchanged, so its own parameters carry the call.
			return redirectServlet;
		}else{
			// Example: contextroot "/demo", pagepattern "/page", URL ".../demo/page/Home". The
			// remainder is "/Home", which splits to ["", "Home"]. The empty service becomes
			// "page", giving redirect + "?service=page/Home". A remainder "/<service>/<page-name>"
			// splits to ["", service, page-name]. More than three parts returns null, which leads
			// to the error redirect.
			String[] params = url.split("/");
			// For URL ".../demo/page" the remainder "" splits to [""]. The service is empty, so it
			// becomes "page" with page "Home", giving "target?service=page/Home".
			switch(params.length) {
			case 1:
				service = params[0]; 
				page = "Home";
				break;
			case 2:
				service = params[0]; 
				page = params[1];
				break;
			case 3:
				service = params[1];
				page = params[2];
				break;
			default:
				return null;
			}
			if(service == null || "".equals(service)){
				service = "page"; 
			}
			if(page == null || "".equals(page)){
				page = "Home"; 
			}
			return redirectServlet + "?service=" + service + "/" + page;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException,ServletException {
		doService(request,response);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	protected void doPost(HttpServletRequest request, HttpServletResponse response)	throws ServletException, IOException {
		doService(request,response);
	}

	protected void doService(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String url = request.getRequestURL().toString();
		// getRequestURL holds no query string, so "a.js?v=1" still counts as static. Matching is
		// case-sensitive, so ".JS" does not.
		boolean isStaticResource = url.endsWith(".js") || url.endsWith(".css") || url.endsWith(".gzjs") || 
				url.endsWith(".gzcss") || url.endsWith(".gif") || url.endsWith(".jpg") || url.endsWith(".ico") || url.endsWith(".png") || url.endsWith(".html");
		String redirecturl = decode(request,response,isStaticResource);
		if(isStaticResource 
			&& log.isDebugEnabled()){
			log.debug("is static url resource [" + url + "]");
		}
		if(redirecturl == null){
			if(log.isDebugEnabled())
				log.debug("url redirect failed [" + url + "]");
			// The message starts the query string of an error target without one, as in
			// "/demo/error.html", and is appended with '&' to one like "/demo?service=page/Exception".
			response.sendRedirect(error + (error.indexOf('?') < 0 ? "?" : "&") + "message=@servlet.redirect.error.msg");
		}else{
			if(log.isDebugEnabled())
				log.debug("url redirect from [" + url + "] to [" + redirecturl + "].");
			request.getRequestDispatcher(redirecturl).forward(request, response);
		}
	}
}
