/*
 * Servlet filter whose doFilter passes every request straight down the chain. It also holds the
 * page and handler configuration read in init, plus helpers that classify requests. init fills
 * four page maps (login, main, logout, error) and an exclusion set from comma-separated init
 * parameters, and the getters and is-checks answer from those. getPageName derives the target page
 * from the URL and the service parameter, setting the request encoding first. writeAjaxData writes
 * a text reply, gzipped when both the client and the configuration allow.
 */
package com.valvalio.web;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.data.IVisit;
import com.valvalio.web.view.VisitManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 基础过滤器
 */
public class BaseFilter implements Filter
{
	/**
	 * 登录页面配置
	 */
	private final static String INIT_PAGE_LOGIN = "page-login";

	/**
	 * 首页页面配置
	 */
	private final static String INIT_PAGE_MAIN = "page-main";

	/**
	 * 注销页面配置
	 */
	private final static String INIT_PAGE_LOGOUT = "page-logout";

	/**
	 * 出错页面配置
	 */
	private final static String INIT_PAGE_EXCEPTION = "page-error";

	/**
	 * 排除的类配置
	 */
	private final static String INIT_EXCLUEDE_CLAZZ = "exclude-clazz";

	/**
	 * 登录页面默认名称
	 */
	private final static String DEFAULT_PAGE_LOGIN = "Home";

	/**
	 * 首页页面默认名称
	 */
	private final static String DEFAULT_PAGE_MAIN = "Main";

	/**
	 * 注销页面默认名称
	 */
	private final static String DEFAULT_PAGE_LOGOUT = "Logout";

	/**
	 * 出错页面默认名称
	 */
	private final static String DEFAULT_PAGE_EXCEPTION = "Exception";

	/**
	 * http处理错误类名
	 */
	private final static String DEFAULT_EXCEPTION_CLAZZ = "com.valvalio.web.BaseHttpHandlerException";

	/**
	 * js变量处理类名
	 */
	private final static String DEFAULT_JS_VARIABLE_CLAZZ = "com.valvalio.web.BaseHttpHandlerJSVariable";

	/**
	 * Servlet names compared by isImpExpServlet and isAttachServlet.
	 */
	private final static String IMPEXP_SERVLET_NAME = "impexp";
	
	private final static String ATTACH_SERVLET_NAME = "attach";

	/**
	 * 登录页面集合
	 */
	private Map<String, String> loginPages = new HashMap<String, String>();

	/**
	 * 首页页面集合
	 */
	private Map<String, String> mainPages = new HashMap<String, String>();

	/**
	 * 注销页面集合
	 */
	private Map<String, String> logoutPages = new HashMap<String, String>();

	/**
	 * 出错页面集合
	 */
	private Map<String, String> errorPages = new HashMap<String, String>();
	
	/**
	 * 排除的类
	 */
	private Set<String> excludeClazzs = new HashSet<String>();

	/**
	 * 是否对所有的Page进行验证
	 */
	private boolean isOpenForPage = false;

	/**
	 * 是否对所有的Handler进行验证
	 */
	private boolean isOpenForHandler = false;

	/**
	 * 是否对Ajax进行GZIP压缩
	 */
	private static final boolean isGzipAjax = "true".equals(GlobalCfg.getProperty("gzip.ajax", "false"));

	/**
	 * 初始化函数
	 * @param config FilterConfig
	 * @throws ServletException
	 */
	public void init(FilterConfig config) throws ServletException
	{
		String loginPages = config.getInitParameter(INIT_PAGE_LOGIN);
		// Each page list is parsed the same way; a wildcard entry in any of the four lists turns
		// on isOpenForPage.
		parseInitPageParams(this.loginPages, loginPages, DEFAULT_PAGE_LOGIN);

		String mainPages = config.getInitParameter(INIT_PAGE_MAIN);
		parseInitPageParams(this.mainPages, mainPages, DEFAULT_PAGE_MAIN);

		String logoutPages = config.getInitParameter(INIT_PAGE_LOGOUT);
		parseInitPageParams(this.logoutPages, logoutPages, DEFAULT_PAGE_LOGOUT);

		String errorPages = config.getInitParameter(INIT_PAGE_EXCEPTION);
		parseInitPageParams(this.errorPages, errorPages, DEFAULT_PAGE_EXCEPTION);
		
		String excludeClazzs = config.getInitParameter(INIT_EXCLUEDE_CLAZZ);
		// Handler exclusions are stored as given, without the trimming that page entries get.
		parseInitHandlerParams(this.excludeClazzs,excludeClazzs);
	}

	/**
	 * 解析初始化页面参数
	 * @param map
	 * @param pages
	 * @param defpage
	 */
	private void parseInitPageParams(Map<String, String> map, String pages, String defpage)
	{
		// With no list configured, the default name maps to itself, e.g. {Home: Home} for the
		// login pages.
		if(pages == null || "".equals(pages.trim()))
		{
			map.put(defpage, defpage);
			return;
		}
		String[] pageArray = pages.split(",");
		int index = 0;
		for(String page : pageArray)
		{
			if(page == null || "".equals(page.trim()))
			{
				continue;
			}
			page = page.trim();
			// Any of the wildcards '*', '**' or '*.*' sets isOpenForPage and is still stored as an
			// ordinary entry.
			if("*".equals(page) || "**".equals(page) || "*.*".equals(page))
			{
				isOpenForPage = true;
			}
			map.put(page, page);
			// The first non-blank entry is also stored under the default name, which the getters
			// read; 'Login, Portal' with default Home gives {Login: Login, Portal: Portal, Home:
			// Login}, so isLoginPage('Home') is also true.
			if(index == 0)
			{
				map.put(defpage, page);
			}
			index++;
		}
	}
	
	public void parseInitHandlerParams(Set<String> set,String clazzs)
	{
		if(clazzs == null || "".equals(clazzs)) return;
		String[] clazzArray = clazzs.split(",");
		for(String clazz:clazzArray)
		{
			if(clazz == null || "".equals(clazz)) continue;
			// A wildcard sets isOpenForHandler and stops parsing, so classes listed after it are
			// not added to the exclusion set.
			if("*".equals(clazz) || "**".equals(clazz) || "*.*".equals(clazz))
			{
				isOpenForHandler = true;
				break;
			}
			else
			{
				set.add(clazz);
			}
		}
	}

	/**
	 * 过滤方法
	 */
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException,
			ServletException
	{
		// Passes the request on unchanged; none of the classification helpers run from here.
		chain.doFilter(req, res);
	}

	/**
	 * 销毁函数
	 */
	public void destroy()
	{
		// After destroy the page lookups must not be used, as their maps are null; the exclusion
		// set is left in place.
		loginPages = null;
		mainPages = null;
		logoutPages = null;
		errorPages = null;
	}

	/**
	 * 得到访问页面名称
	 * @param request
	 * @return
	 */
	public String getPageName(HttpServletRequest request)
	{
		String page = null;
		String uri = request.getRequestURI();
		String contextPath = request.getContextPath();
		String servletPath = request.getServletPath();
		String queryString = request.getQueryString();
		if(contextPath == null)
		{
			contextPath = "";
		}

		// 在读取第一个参数之前要對请求进行编码
		String encoding = request.getCharacterEncoding();
		if(encoding == null)
		{
			encoding = GlobalCfg.getCharset();
			// The configured charset is applied only when the container set none; if the request
			// class lacks a working setCharacterEncoding, the caught Errors are ignored and its
			// default encoding stays.
			try
			{
				request.setCharacterEncoding(encoding);
			}
			catch(UnsupportedEncodingException ex)
			{
				throw new IllegalArgumentException("illegal-encoding:" + encoding);
			}
			catch(NoSuchMethodError ex)
			{
			}
			catch(AbstractMethodError ex)
			{
			}
		}

		// 首选判断URI对于没有queryString说明访问的是登录页面
		if("GET".equals(request.getMethod())
				&& (queryString == null || "".equals(queryString))
				&& (uri.equals(contextPath + "/") || uri.equals(contextPath + servletPath)))
		{
			// A plain GET of the context root or the servlet path with no query string means the
			// login page; with context /app and servlet /portal, GET /app/ or /app/portal returns
			// getLoginPage().
			page = getLoginPage();
		}
		// 当有service参数时进行判断
		else
		{
			// 得到service参数
			String service = request.getParameter("service");
			if(service == null || "".equals(service.trim()))
			{
				// Requests without a service parameter yield null.
				return page;
			}
			if("ajax".equals(service))
			{
				// 先取page参数, 没有时再取pagename参数
				page = request.getParameter("page");
				// Ajax requests name the page in 'page', falling back to 'pagename' when that is
				// absent or empty.
				if(null == page || page.length() == 0)
					page = request.getParameter("pagename");
			}
			// direct服务的页面
			else if(service.startsWith("direct/"))
			{
				// Drops the last segment and keeps the one before it: 'direct/0/Users/$Form'
				// becomes 'direct/0/Users' and then 'Users'.
				int index = service.lastIndexOf("/");
				if(index != -1)
				{
					page = service.substring(0, index);
				}
				index = page.lastIndexOf("/");
				if(index != -1)
				{
					page = page.substring(index + 1);
				}
			}
			else if(service.startsWith("page/"))
			{
				// Keeps everything after the first slash, so 'page/admin/Users' gives
				// 'admin/Users'; any other service value leaves the result null.
				int index = service.indexOf("/");
				if(index != -1)
				{
					page = service.substring(index + 1);
				}
			}
		}
		return page;
	}

	public String getClazzName(HttpServletRequest request)
	{
		return request.getParameter("clazz");
	}

	/**
	 * 是否Tapestry框架的Servlet
	 * @param request HttpServletRequest
	 * @return
	 */
	public boolean isTapestryAppServlet(HttpServletRequest request)
	{
		String service = request.getParameter("service");
		// Any non-blank service parameter counts as a Tapestry request.
		return !(service == null || "".equals(service.trim()));
	}

	/**
	 * 是否ajax请求
	 * @param request HttpServletRequest
	 * @return
	 */
	public boolean isTapestryAjax(HttpServletRequest request)
	{
		// 得到service参数
		String service = request.getParameter("service");
		return service == null ? false : "ajax".equals(service);
	}

	/**
	 * 是否HttpHandlerServlet
	 * @param servletName
	 * @return
	 */
	public boolean isHandlerServlet(String servletName)
	{
		if(servletName == null || "".equals(servletName))
		{
			return false;
		}
		// Servlet names are compared exactly and case-sensitively.
		return "handler".equals(servletName);
	}

	/**
	 * 是否ImpExpServlet
	 * @param servletName
	 * @return
	 */
	public boolean isImpExpServlet(String servletName)
	{
		if(servletName == null || "".equals(servletName))
		{
			return false;
		}
		return IMPEXP_SERVLET_NAME.equals(servletName);
	}
	
	/**
	 * 是否附件下载
	 * @param servletName
	 * @return
	 */
	public boolean isAttachServlet(String servletName)
	{
		if(servletName == null || "".equals(servletName))
		{
			return false;
		}
		return ATTACH_SERVLET_NAME.equals(servletName);
	}

	/**
	 * 获得当前的IVisit对象
	 * @return
	 */
	public IVisit getVisit()
	{
		return VisitManager.getVisit();
	}
	
	/**
	 * 是否登录页面
	 * @param page
	 * @return
	 */
	public boolean isLoginPage(String page)
	{
		return loginPages.containsKey(page);
	}

	/**
	 * 是否首页（框架）页面
	 * @param page
	 * @return
	 */
	public boolean isMainPage(String page)
	{
		return mainPages.containsKey(page);
	}

	/**
	 * 是否登出页面
	 * @param page
	 * @return
	 */
	public boolean isLogoutPage(String page)
	{
		return logoutPages.containsKey(page);
	}

	/**
	 * 是否异常页面
	 * @param page
	 * @return
	 */
	public boolean isExceptionPage(String page)
	{
		return errorPages.containsKey(page);
	}

	/**
	 * 得到登录页面名称
	 * @return
	 */
	public String getLoginPage()
	{
		// Returns the first configured login page, or Home when none was configured, through the
		// default-name key set by parseInitPageParams.
		return loginPages.get(DEFAULT_PAGE_LOGIN);
	}

	/**
	 * 得到首页（框架）页面名称
	 * @return
	 */
	public String getMainPage()
	{
		return mainPages.get(DEFAULT_PAGE_MAIN);
	}

	/**
	 * 得到注销页面名称
	 * @return
	 */
	public String getLogoutPage()
	{
		return logoutPages.get(DEFAULT_PAGE_LOGOUT);
	}

	/**
	 * 得到异常错误页面名称
	 * @return
	 */
	public String getErrorPage()
	{
		return errorPages.get(DEFAULT_PAGE_EXCEPTION);
	}

	/**
	 * 是否对所有的Page进行验证
	 * @return
	 */
	public boolean isOpenForPage()
	{
		return isOpenForPage;
	}

	/**
	 * 是否异常类
	 * @param clazz
	 * @return
	 */
	public boolean isExceptionClazz(String clazz)
	{
		// Compared against a fixed class name that no init parameter changes.
		return DEFAULT_EXCEPTION_CLAZZ.equals(clazz);
	}

	/**
	 * 是否js参数文档
	 * @param clazz
	 * @return
	 */
	public boolean isJSVariableClazz(String clazz)
	{
		return DEFAULT_JS_VARIABLE_CLAZZ.equals(clazz);
	}
	
	/**
	 * 是否排除之外的
	 * @param clazz
	 * @return
	 */
	public boolean isExcludeClazz(String clazz)
	{
		return excludeClazzs.contains(clazz);
	}

	/**
	 * 得到http处理错误类名
	 * @return
	 */
	public String getExceptionClazz()
	{
		return DEFAULT_EXCEPTION_CLAZZ;
	}

	/**
	 * 是否对所有的Handler进行验证
	 * @return
	 */
	public boolean isOpenForHandler()
	{
		return this.isOpenForHandler;
	}

	/**
	 * 返回Ajax类型的数据
	 * @param outData
	 * @throws IOException
	 */
	public void writeAjaxData(HttpServletRequest request, HttpServletResponse response, String outData) throws IOException
	{
		writeAjaxData(request, response, outData, null, null);
	}
	
	/**
	 * 返回Ajax类型的数据
	 * @param outData
	 * @param contentType Ajax类型(text/xml,text/plain...)
	 * @param charset 编码
	 * @throws IOException
	 */
	public void writeAjaxData(HttpServletRequest request, HttpServletResponse response, String outData,String contentType,String charset) throws IOException
	{
		String encoding = request.getHeader("Accept-Encoding");
		boolean canGzip = false;
		// Gzip needs the client's Accept-Encoding to contain 'gzip' and the gzip.ajax setting,
		// read once when the class loads, to be 'true'.
		if(encoding != null && encoding.indexOf("gzip") > -1)
		{
			canGzip = true;
		}
		if(contentType == null || "".equals(contentType))
		{
			// Without arguments the header becomes 'text/plain;charset=' followed by the global
			// charset.
			contentType = "text/plain";
		}
		if(charset == null || "".equals(charset))
		{
			charset = GlobalCfg.getCharset();
		}
		response.setContentType(contentType+ ";charset=" + charset);
		// A null body is written as zero bytes.
		if(outData == null) outData = "";
		if(canGzip && isGzipAjax)
		{
			response.setHeader("Content-Encoding", "gzip");
			GZIPOutputStream gz = new GZIPOutputStream(response.getOutputStream());
			try
			{
				// Bytes are encoded with the same charset named in the header; closing in finally
				// writes the gzip trailer even when write throws.
				gz.write(outData.getBytes(charset));
			}
			finally
			{
				gz.close();
			}
		}
		else
		{
			// Without gzip the bytes go straight to the output stream, which is not closed here.
			response.getOutputStream().write(outData.getBytes(charset));
		}
	}
}
