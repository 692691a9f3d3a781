/*
 * An abstract page that uses Tapestry lifecycle events to time, trace and log each request, and
 * offers helpers for the current request. pageValidate stores the start time in useTime and starts
 * tracing. pageDetached turns that timestamp into elapsed time, passes it to the ILogger found for
 * the page class, stops tracing, clears the render-failed flag and drops the BaseContext. That
 * context is built lazily by getContext. pageBeginRender takes a "listener" name from the request
 * parameters, or failing that from a request attribute, and fires it through redirectTo.
 * pageDetached needs pageValidate to have stored the start timestamp earlier in the same request.
 */
package com.valvalio.web.view.page;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.logger.AbstractLogger;
import com.valvalio.common.logger.ILogger;
import com.valvalio.web.BaseContext;
import com.valvalio.web.BaseEngine;
import com.valvalio.web.util.BaseUtil;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.event.PageDetachListener;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.event.PageRenderListener;
import org.apache.tapestry.event.PageValidateListener;
import org.apache.tapestry.request.RequestContext;

public abstract class ProtectedPage extends AbstractPage implements
		PageDetachListener, PageRenderListener, PageValidateListener {
	/**
	 * Message type codes: error 0, success 1, help 2.
	 */
	public static final int MESSAGE_TYPE_ERR = 0;
	public static final int MESSAGE_TYPE_SUC = 1;
	public static final int MESSAGE_TYPE_HELP = 2;

	/**
	 * Null until getContext builds it; pageDetached resets it, so a new context is built for each
	 * request.
	 */
	private BaseContext context = null;

	/**
	 * get BaseContext
	 * 
	 * @return BaseContext
	 */
	public BaseContext getContext() {
		// Built lazily from the current request and response, then reused by later calls in the
		// same request; pageDetached drops it.
		if (context == null) {
			RequestContext requestContext = getRequestCycle().getRequestContext();
			context = new BaseContext(requestContext.getRequest(), requestContext.getResponse());
		}
		return context;
	}

	protected void prepareForRender(IRequestCycle cycle) {
		super.prepareForRender(cycle);
		debug(getPageName() + " prepare for render...");
	}

	/**
	 * page validate
	 */
	public void pageValidate(PageEvent event) {
		// record the start time of this request
		this.setUseTime(System.currentTimeMillis());
		startTrace();
		debug(getPageName() + " validate...");
	}

	/**
	 * page begin render
	 * 
	 */
	public void pageBeginRender(PageEvent event) {
		// Does nothing during the rewind phase, so the listener fires only in the real render
		// pass.
		if (getRequestCycle().isRewinding()) {
			return;
		}

		String listener = getRequestCycle()
				.getRequestContext().getParameter("listener");
		// The request parameter takes precedence; the request attribute is read only when no
		// parameter is present.
		if (null == listener) {
			listener = (String) getRequestCycle().getRequestContext().getRequest()
					.getAttribute("listener");
		}
		debug(getPageName() + " page begin render..."
				+ (null == listener ? "" : listener));

		// An empty name is ignored; e.g. "?listener=onQuery" fires this page's onQuery listener
		// before the page renders.
		if (listener != null && !"".equals(listener)) {
			redirectTo(listener);
		}
	}

	/**
	 * get page engine
	 * 
	 * @return page engine
	 */
	public BaseEngine getEngine() {
		return (BaseEngine) super.getEngine();
	}

	/**
	 * loading
	 * 
	 * @param cycle
	 */
	public void loading(IRequestCycle cycle) {
		// Calls cycle.getPage for every page name in the application specification, one at a time;
		// each name is cast to String.
		List<?> pages = getEngine().getSpecification().getPageNames();
		for (Object page : pages) {
			info("loading page by name [" + page + "]");
			cycle.getPage((String) page);
		}
	}

	@Override
	protected void cleanupAfterRender(IRequestCycle cycle) {
		super.cleanupAfterRender(cycle);
		debug(getPageName() + " cleanup after render...");
	}
	
	@Override
	public void pageEndRender(PageEvent event) {
		super.pageEndRender(event);
		debug(getPageName() + " page end render...");
	}

	/**
	 * 当页面完成一次响应后，记录页面占用时间，并记录日志
	 */
	public void pageDetached(PageEvent event) {
		String listener = event.getRequestCycle().getRequestContext().getRequest()
				.getParameter("listener");
		// Keeps the start timestamp before useTime is overwritten with the elapsed time, e.g.
		// start 1000 and now 1250 leave useTime at 250.
		long start = this.getUseTime();
		setUseTime(System.currentTimeMillis() - getUseTime());
		if (null != listener && listener.length() > 0) {
			debug(getPageName() + " detached & " + listener
					+ " triggered, cost time: " + this.getUseTime() + ".");
		} else {
			debug(getPageName() + " detached, cost time: " + this.getUseTime()
					+ ".");
		}

		// No log entry is written when no logger is found for this page class.
		ILogger logger = AbstractLogger.getLogger(this.getClass());
		if (null != logger) {
			// The subkey is the page name, plus ":" and the listener when one is present, e.g.
			// "Home:onQuery"; an empty listener gives "Home:".
			logger.log(this, this.getPageName()
					+ (null == listener ? "" : ":" + listener), start, this
					.getUseTime(), null);
		}
		stopTrace();
		// 重置页面初始化，以便页面重新初始化
		setRenderFailed(false);
		// Dropped so the next request builds its own context from its own request and response.
		context = null;
	}
	
	/**
	 * <p>Description: get system parameter by key</p> 
	 * @param name
	 * @param defval
	 * @return
	 */
	public String getSysInfo(String name, String defval) {
		// Reads the setting from GlobalCfg and returns defval when it is absent.
		return GlobalCfg.getProperty(name, defval);
	}

	/**
	 * 获取客户端ip
	 * 
	 * @return String, 客户端的真实地址
	 */
	public String getClientIP() {
		HttpServletRequest req = getRequestCycle().getRequestContext().getRequest();
		return BaseUtil.getClientIP(req);
	}

	/**
	* 获取请求该页面的终端MAC地址
	* 
	* @return String, 请求该页面的终端MAC地址
	*/
	public String getClientMac(){
	HttpServletRequest req = getRequestCycle().getRequestContext().getRequest();
		// With no request, returns an empty string rather than null.
		if (req == null) {
			return "";
		}
		// Taken from the Client-Mac request header; a missing or empty header gives "".
		String mac = req.getHeader("Client-Mac");
		if(mac!=null && mac.length()!=0){
		return mac;
		}
		return "";
	}
}
