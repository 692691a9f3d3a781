/*
 * Serves Tapestry pages through ApplicationServlet. init loads global and code configuration,
 * picks the form component wrapper class from "ui.component.form.wraper", and uses the servlet
 * name as the sub-system code. doService rejects POSTs whose referer is off-host, unless
 * "referer.check" is not "true". When page preload is on, a request to "/preload" must reach the
 * application before any other page is served.
 */
package com.valvalio.web.servlet;

import com.valvalio.common.config.CodeCfg;
import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.config.SystemCfg;
import com.valvalio.web.view.VisitManager;
import com.valvalio.web.view.component.ComponentWraperFactory;
import com.valvalio.web.view.component.DefaultComponentWraper;

import java.io.IOException;
import java.util.regex.Pattern;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.tapestry.ApplicationServlet;

/**
 * tapestry页面服务
 * @className PageServlet 
 */
public class PageServlet extends ApplicationServlet {

	private static final long serialVersionUID = 1L;
	
	protected final static transient Logger log = Logger.getLogger(PageServlet.class);
    
	private String releaseNo = null;
	
	/**
	 * Read by every request thread and set once by the thread that finishes the first preload.
	 * volatile makes that write visible to them.
	 */
	private volatile boolean load = false;
	
	private final static String PRELOAD_SERVLET_PATH = "/preload";

	/**
	 * @throws ServletException 
	 * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
	 */
	public void init(ServletConfig config) throws ServletException {

		super.init(config);
		// 默认加载一遍
		GlobalCfg.getInstance();
		CodeCfg.getInstance();
		releaseNo = GlobalCfg.getReleaseNumber();
		if(log.isDebugEnabled())
			log.info("use product mode " + SystemCfg.isPagePreloadOn);
		// 初始化用户界面加载设置
		String wraperImplClass = GlobalCfg.getProperty("ui.component.form.wraper", DefaultComponentWraper.class.getName());
		ComponentWraperFactory.create(wraperImplClass);
		VisitManager.setSubSysCode(config.getServletName());
	}
	
	/**
	 * "1" after preload has finished, "0" before.
	 */
	protected String getLoadingInfo(){
		return load? "1" : "0";
	}
	
	protected void doService(HttpServletRequest request, HttpServletResponse response)	throws IOException, ServletException {
		
		// 设置处理该请求的服务器名字
		response.addHeader("wsn", System.getProperty("wade.server.name",""));
		
		// 防止CSRF攻击，post请求需校验referer来源
		// The server name must be the referer's whole host: only a port, a path or nothing follows it.
		if("true".equals(GlobalCfg.getProperty("referer.check","true"))
				&& "POST".equals(request.getMethod().toUpperCase())){
			String referer = request.getHeader("referer");
			if( referer== null || "".equals(referer.trim()) || !referer.matches("https?://" + Pattern.quote(request.getServerName()) + "(:\\d+)?([/?#].*)?")){
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
		}
		if(SystemCfg.isPagePreloadOn){
			// Until loaded, other paths get a plain-text "0" and a closed connection. After
			// loading, "/preload" answers "1" and other paths go to Tapestry.
			if(!load){
				if(!PRELOAD_SERVLET_PATH.equals(request.getServletPath())){
					String info = getLoadingInfo();
					response.setContentType("text/plain;charset=" + GlobalCfg.getCharset());
					// The length is counted in bytes of the configured charset, matching what the
					// writer sends.
					response.setContentLength(info.getBytes(GlobalCfg.getCharset()).length);
			        response.setCharacterEncoding(GlobalCfg.getCharset());
					response.setHeader("Connection","close");
					response.getWriter().write(info);
					response.getWriter().flush();
					return;
				}else{
					request.setAttribute("listener", "loading");
					super.doService(request, response);
					// Set only after super.doService returns normally. If preload throws, the next
					// "/preload" request tries again.
					load = true;
				}
			}else{
				if(PRELOAD_SERVLET_PATH.equals(request.getServletPath())){
					String info = getLoadingInfo();
					response.setContentType("text/plain;charset=" + GlobalCfg.getCharset());
					response.setContentLength(info.getBytes(GlobalCfg.getCharset()).length);
			        response.setCharacterEncoding(GlobalCfg.getCharset());
					response.setHeader("Connection","close");
					response.getWriter().write(info);
					response.getWriter().flush();
					return;
				}else{
					super.doService(request, response);
				}
			}
		}else{
			super.doService(request, response);
		}
	}

	public String getReleaseNo() {
		return releaseNo;
	}

	/* (non-Javadoc)
	 * @see javax.servlet.GenericServlet#destroy()
	 */
	public void destroy() {
		
		super.destroy();
		releaseNo = null;
		GlobalCfg.cleanup();
	}
}
