package com.valvalio.web.view.handler;

import com.valvalio.common.data.IVisit;
import com.valvalio.web.BaseContext;

import java.io.PrintWriter;

public interface IHttpHandler {
	/**
	 * Interface fields are implicitly static and final; these two are the values getType returns.
	 */
	public static int TYPE_AJAX = 0;
	public static int TYPE_CONTENT = 1;

	/**
	 * handler type
	 */
	public int getType();

	/**
	 * content type
	 */
	public String getContentType();

	/**
	 * Context
	 */
	public BaseContext getContext();

	/**
	 * The handler keeps the context set here and returns it from getContext.
	 */
	public void setContext(BaseContext context);

	/**
	 * for ajax response writer
	 */
	public PrintWriter getResponseWriter();

	/**
	 * The handler keeps this writer and returns it from getResponseWriter for the ajax output.
	 */
	public void setResponseWriter(PrintWriter out);

	/**
	 * visit information
	 */
	public IVisit getVisit();

	/**
	 * content
	 */
	public String getContent();

	/**
	 * signified whether to enable browser cache
	 * 
	 * @return return true can enable browser cache, or reverse
	 */
	public boolean enableBrowserCache() throws Exception;

	/**
	 * check whether the page has the privilege
	 * 
	 * @param priv
	 * @return has the privilege
	 * @throws Exception
	 */
	public boolean hasPriv(String priv) throws Exception;

	/**
	 * before method invoke for page
	 * 
	 * @throws Exception
	 */
	public boolean beforeMethodInvoke() throws Exception;

	/**
	 * after method invoke for page
	 * 
	 * @throws Exception
	 */
	public void afterMethodInvoke() throws Exception;

	/**
	 * start to monitor the method time
	 */
	public void startTrace();

	/**
	 * stop to monitor the method time
	 */
	public void stopTrace(boolean result);
}
