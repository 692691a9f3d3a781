/*
 * Base for request handlers that work through a BaseContext: parameter reads, grouped request
 * data, session lookups and AJAX results are all delegated to the context given to setContext, so
 * it must be set before any of them is called. createDataInput merges request data into a DataMap
 * and wraps it with the current visit for downstream calls. When enableBrowserCache returns true,
 * beforeMethodInvoke applies weak ETag browser caching and reports through its return value
 * whether the response was answered with 304. Subclasses supply getType and may override the cache
 * switch, the max age and the trace hooks.
 */
package com.valvalio.web;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataInput;
import com.valvalio.common.data.IDataset;
import com.valvalio.common.data.IVisit;
import com.valvalio.common.data.impl.DataHelper;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.web.util.BaseUtil;
import com.valvalio.web.view.VisitManager;
import com.valvalio.web.view.handler.IHttpHandler;

import java.io.PrintWriter;
import java.util.Calendar;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public abstract class BaseHttpHandler implements IHttpHandler {

    protected static final transient Logger log = Logger.getLogger(BaseHttpHandler.class);
    protected static transient GlobalCfg global = GlobalCfg.getInstance();
    int type = 0;
    /**
     * Default reply type; setContentType keeps this value when it is given null or an empty
     * string.
     */
    String contentType = "text/plain";
    String charset = null;
    /**
     * Holds the request, response, session and parsed data; every delegating getter dereferences
     * it, so it must be set first.
     */
    BaseContext context = null;
    String content = null;
    PrintWriter writer = null;


    
    public BaseHttpHandler() {
        super();
    }

	public BaseContext getContext() {
        return this.context;
    }

    public void setContext(BaseContext context) {
        this.context = context;
    }

    public PrintWriter getResponseWriter() {
        return this.writer;
    }
    
    public void setResponseWriter(PrintWriter writer) {
        this.writer = writer;
    }

    public HttpServletRequest getRequest() {
        return this.getContext().getRequest();
    }

    public HttpServletResponse getResponse() {
        return this.getContext().getResponse();
    }

    public HttpSession getSession() {
        // Passes create=false to the context rather than forcing a new session.
        return this.getContext().getSession(false);
    }
    
    public HttpSession getSession(boolean create) {
        return this.getContext().getSession(create);
    }

	/**
	 * Off by default, which makes beforeMethodInvoke a no-op that returns true.
	 */
	public boolean enableBrowserCache() {
		return false;
	}

	public String getEtag() {
		return GlobalCfg.getReleaseNumber();
	}

	/**
	 * Sent as the Cache-Control max-age value, which HTTP reads in seconds.
	 */
	public int getMaxAge() {
		return 10080;
	}
	
	public IVisit getVisit() {
		return VisitManager.getVisit();
	}

    public String getContent() {
        return this.content;
    }
    
    public abstract int getType();
    
    public String getContentType() {
        return this.contentType;
    }
    public void setContentType(String contentType) {
        if (contentType!=null&&!"".equals(contentType))
        this.contentType = contentType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isProduction() {
        return GlobalCfg.isProduction();
    }

    public String getParameter(String name, String def) throws Exception {
        return this.getContext().getParameter(name, def);
    }

    public String getParameter(String name) throws Exception {
        return this.getContext().getParameter(name);
    }

    public IData getData(String group, boolean istrim) throws Exception {
        return this.getContext().getData(group, istrim);
    }

    public IData getData(String group) throws Exception {
        return this.getData(group, true);
    }

    public IData getData() throws Exception {
        return this.getContext().getData();
    }

    public IDataInput createDataInput() {
        return this.createDataInput(null, true);
    }

    public IDataInput createDataInput(IData params) {
        return DataHelper.createDataInput(this.getVisit(), params, null);
    }

    /**
     * conds is a comma list of data groups: for "cond,page" the context's getData("cond", istrim)
     * and then getData("page", istrim) are merged into one map, while null or empty conds take all
     * request data instead.
     */
    public IDataInput createDataInput(String conds, boolean istrim) {
        IData params = new DataMap();
        if (conds==null||"".equals(conds)) {
            params.putAll(this.getContext().getData());
        } else {
            String[] cond = conds.split(",");
            for (String c : cond) {
                params.putAll(this.getContext().getData(c, istrim));
            }
        }
        // Adds X_PAGENAME, set to the concrete handler's class name, alongside the merged params.
        return DataHelper.createDataInput(this.getVisit(), params, null, new String[] { "X_PAGENAME" }, new String[] { this.getClass().getName() });
    }

    public void setAjax(IData data) {
        this.getContext().setAjax(data);
    }

    public void setAjax(IDataset dataset) {
        this.getContext().setAjax(dataset);
    }

    public void setAjax(String name, String value) {
        this.getContext().setAjax(name, value);
    }

    public void setAjax(JSONObject json) {
        this.getContext().setAjax(json);
    }
    
    public void setAjax(JSONArray json) {
        this.getContext().setAjax(json);
    }

    /**
     * Grants every privilege string as written; a subclass overrides it to restrict access.
     */
    public boolean hasPriv(String privs) throws Exception {
        return true;
    }

    public boolean beforeMethodInvoke() throws Exception {
    	boolean isCached = false;
	    if(this.enableBrowserCache()) {
	    	HttpServletRequest request = this.getRequest();
	    	HttpServletResponse response = this.getResponse();
	    	// With a release number of 1.2 the tag is W/"1.2", so it changes whenever getEtag
	    	// changes.
	    	String etag = "W/\""+this.getEtag()+"\"";
	    	response.setHeader("Etag", etag);
	    	response.setHeader("Cache-Control", "max-age="+this.getMaxAge());
	    	
	    	String match = request.getHeader("If-None-Match");
	    	// A hit needs the If-None-Match header to equal the tag exactly, compared as one whole
	    	// string.
	    	if(match!=null&&!"".equals(match)&&etag.equals(match)) {
	    		isCached = true;
	            response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
	            // On a 304, echoes the client's If-Modified-Since back as Last-Modified.
	            response.setHeader("Last-Modified",request.getHeader("If-Modified-Since"));
	    	} else {
	            Calendar now = Calendar.getInstance();
	            // Drops milliseconds because HTTP date headers only carry whole seconds.
	            now.set(Calendar.MILLISECOND, 0);
	            response.setDateHeader("Last-Modified", now.getTimeInMillis());
	    	}
	    }
        // False only on a cache hit, when the 304 status has already been set.
        return !isCached;
    }

    public void afterMethodInvoke() throws Exception {}

    public void startTrace() {}
    
    public void stopTrace(boolean success) {}

    public String getClientIP() {
    	return BaseUtil.getClientIP(this.getRequest());
    }
}
