/*
 * Tapestry engine that resolves the login, main and exception page names from application
 * properties, falling back to Home, Main and Exception. Each service call records the servlet
 * context and the current context-plus-servlet path. If the application specification lacks the
 * resolver delegate extension, service registers it, then hands the request to Tapestry.
 * specialPageSpecification relies on the servlet context captured there to locate the Exception
 * page specification.
 */
package com.valvalio.web;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.tapestry.ApplicationServlet;
import org.apache.tapestry.IResourceLocation;
import org.apache.tapestry.Tapestry;
import org.apache.tapestry.request.RequestContext;
import org.apache.tapestry.resource.ContextResourceLocation;
import org.apache.tapestry.spec.ExtensionSpecification;
import org.apache.tapestry.spec.IApplicationSpecification;
import org.apache.tapestry.spec.IExtensionSpecification;

/**
 * 基础引擎类
 */
public class BaseEngine extends org.apache.tapestry.engine.BaseEngine
{
	protected static final Log log = LogFactory.getLog(BaseEngine.class);

	/**
	 * 登录页面配置属性
	 */
	private static final String PROPERTY_LOGIN_PAGE = "org.apache.tapestry.page-login";

	/**
	 * 首页页面配置属性
	 */
	private static final String PROPERTY_MAIN_PAGE = "org.apache.tapestry.page-main";

	/**
	 * 异常错误页面配置属性
	 */
	private static final String PROPERTY_EXCEPTION_PAGE = "org.apache.tapestry.page-exception";

	private ServletContext servletContext;

	private String servletPath;

	/**
	 * Per-engine cache of page specification locations by page name; only the Exception entry is
	 * ever stored.
	 */
	private Map<String, IResourceLocation> _specialPageSpecification = new ConcurrentHashMap<String, IResourceLocation>();

	/**
	 * 得到登录页面名称
	 * @return
	 */
	public String getLoginPage()
	{
		String page = getPropertySource().getPropertyValue(PROPERTY_LOGIN_PAGE);
		// A missing or blank property falls back to the same default name BaseFilter uses.
		if(!Tapestry.isBlank(page))
		{
			return page;
		}
		return "Home";
	}

	/**
	 * 得到首页（框架）页面名称
	 * @return
	 */
	public String getMainPage()
	{
		String page = getPropertySource().getPropertyValue(PROPERTY_MAIN_PAGE);
		if(!Tapestry.isBlank(page))
		{
			return page;
		}
		return "Main";
	}

	/**
	 * 得到异常错误页面名称
	 * @return
	 */
	public String getExceptionPage()
	{
		String page = getPropertySource().getPropertyValue(PROPERTY_EXCEPTION_PAGE);
		if(!Tapestry.isBlank(page))
		{
			return page;
		}
		return "Exception";
	}

	/**
	 * The engine shows its errors on the configured exception page.
	 */
	protected String getExceptionPageName()
	{
		return getExceptionPage();
	}

	/**
	 * 获得页面规范模版地址
	 */
	public IResourceLocation specialPageSpecification(String name)
	{
		IResourceLocation location = _specialPageSpecification.get(name);

		if(location != null)
		{
			return location;
		}

		// Matches the literal name Exception, not the configured getExceptionPage value; any other
		// name returns null without being cached.
		if("Exception".equals(name))
		{
			// Built from the servlet context saved by service, so it depends on service having run
			// first.
			location = new ContextResourceLocation(getServletContext(), "/v4/Exception.page");
			_specialPageSpecification.put(name, location);
			return location;
		}

		return null;
	}
	
	/**
	 * 重写service方法将自定义specification解决类动态添加进去
	 */
	@Override
	public boolean service(RequestContext context) throws ServletException, IOException 
	{
		ApplicationServlet servlet = context.getServlet();
		servletContext = servlet.getServletContext();
		// A pooled engine serves /preload, /app and the context root: links follow the current request.
		servletPath = context.getRequest().getContextPath() + context.getRequest().getServletPath();
		IApplicationSpecification specification = servlet.getApplicationSpecification();
		// Locking on the shared specification keeps concurrent requests from registering the
		// delegate twice; once added, the check skips it.
		synchronized(specification)
		{
			if(!specification.checkExtension("org.apache.tapestry.specification-resolver-delegate"))
			{
				IExtensionSpecification extension = new ExtensionSpecification();
				extension.setClassName("com.valvalio.web.view.specificatioin.SpecificationResolverDelegate");
				extension.setImmediate(true);
				specification.addExtensionSpecification("org.apache.tapestry.specification-resolver-delegate", extension);
			}
		}
		// The delegate is registered before Tapestry processes the request.
		return super.service(context);
	}

	public ServletContext getServletContext()
	{
		return servletContext;
	}

	public String getServletPath()
	{
		return servletPath;
	}
}
