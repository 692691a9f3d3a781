/*
 * Base for Tapestry pages that read request data through a lazily created BaseContext, built on
 * the first getContext call and dropped in pageDetached unless the cycle is rewinding. During
 * firePageValidate, a @PrivChecker annotation on the page class runs its checker against the page
 * name and request parameters. Then, if enableBrowserCache is on, ETag headers are set, and a
 * match records the isBrowserCached request attribute that renderPage reads to skip rendering.
 * getResponseWriter gzips output when both the gzip.page setting and the client allow it. The
 * translate helpers look values up in lists of maps, and encodeUrl URL-encodes query values.
 */
package com.valvalio.web;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataBus;
import com.valvalio.common.data.IDataInput;
import com.valvalio.common.data.IVisit;
import com.valvalio.common.data.impl.DataHelper;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.data.impl.Pagination;
import com.valvalio.common.util.Utility;
import com.valvalio.web.view.VisitManager;
import com.valvalio.web.view.page.ProtectedPage;
import com.valvalio.web.view.safe.IPrivChecker;
import com.valvalio.web.view.safe.PrivChecker;
import com.sylaza.web.util.ValueFormat;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Format;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.event.PageEvent;
import org.apache.tapestry.html.HTMLWriter;
import org.apache.tapestry.request.RequestContext;

public abstract class BasePage extends ProtectedPage {

	/**
	 * Read once when the class loads; only the exact text "true" turns page gzip on.
	 */
	protected static final boolean isGzipPage = "true".equals(GlobalCfg.getProperty("gzip.page", "false"));
    /**
     * Null until getContext builds it; existContext tests this field.
     */
    public BaseContext context = null;

    public BasePage() {
        super();
    }

    public HttpServletRequest getRequest() {
        return this.getRequestCycle().getRequestContext().getRequest();
    }

    public HttpServletResponse getResponse() {
        return this.getRequestCycle().getRequestContext().getResponse();
    }

    public HttpSession getSession() {
        // The no-argument servlet getSession creates a session when none exists, unlike
        // getSession(false).
        return this.getRequest().getSession();
    }
    
    public HttpSession getSession(boolean create) {
    	return this.getRequest().getSession(create);
    }

	public boolean enableBrowserCache() {
		return false;
	}

	public String getEtag() {
		return GlobalCfg.getReleaseNumber();
	}

	public int getMaxAge() {
		// 60*60*24*7 = 604800 seconds, one week, sent as max-age when caching is enabled.
		return 60*60*24*7;
	}
	
	protected void firePageValidate() {
		// The parent validation runs before the privilege check and the cache headers.
		super.firePageValidate();
        try{
			Class<?> targetClass = this.getClass();
	        if(targetClass.isAnnotationPresent(PrivChecker.class)) {
	        	PrivChecker annotation = targetClass.getAnnotation(PrivChecker.class);
	        	
	        	// The checker class is instantiated on every validation with newInstance, so it
	        	// needs an accessible no-argument constructor.
	        	IPrivChecker checker = (IPrivChecker) annotation.checker().newInstance();
	        	boolean check = checker.check(this.getPageName(), this.getRequest().getParameterMap());
	        	if(!check) {
	        		// Reached only when check is false, so the message argument is always "false".
	        		Utility.error("web.tapestry.service.page.priv-check-faild", new String[] {""+check } );
	        	}
	        }
        } catch(Exception e) {
        	throw new ApplicationRuntimeException(e);
        }
        
	    if(this.enableBrowserCache()) {
	    	HttpServletRequest request = this.getRequest();
	    	HttpServletResponse response = this.getResponse();
	    	String etag = "W/\""+this.getEtag()+"\"";
	    	response.setHeader("Etag", etag);
	    	response.setHeader("Cache-Control", "max-age="+this.getMaxAge());
	    	
	    	String match = request.getHeader("If-None-Match");
	    	// The header is trimmed only for the emptiness test; the tag comparison still uses the
	    	// raw value.
	    	if(match!=null&&!"".equals(match.trim())&&etag.equals(match)) {
	            // This flag is how renderPage learns to skip writing a body after the 304.
	            request.setAttribute("isBrowserCached", "true");
	            response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
	            response.setHeader("Last-Modified",request.getHeader("If-Modified-Since"));
	    	} else {
	            Calendar now = Calendar.getInstance();
	            now.set(Calendar.MILLISECOND, 0);
	            response.setDateHeader("Last-Modified", now.getTimeInMillis());
	    	}
	    }
	}
	
    public IMarkupWriter getResponseWriter(OutputStream out) {
    	
    	boolean canGzip = false;
    	String encoding = this.getRequest().getHeader("Accept-Encoding");
    	// Any Accept-Encoding value containing the substring gzip counts, for example "gzip,
    	// deflate".
    	if(encoding!=null&&encoding.indexOf("gzip")>-1) {
    		canGzip = true;
    	}
    	
    	if(canGzip&&isGzipPage) {
    		this.getResponse().setHeader ("Content-Encoding", "gzip");

    		GZIPOutputStream gzout = null;
    		try {
    			// Constructing a GZIPOutputStream writes the gzip header at once, so an
    			// IOException can occur here.
    			gzout = new GZIPOutputStream(out);
    		} catch (IOException ex) {
    			throw new ApplicationRuntimeException(ex);
    		}

    		return new HTMLWriter(gzout, this.getOutputEncoding());
    	}
        return new HTMLWriter(out, this.getOutputEncoding());
    }

	public void renderPage(IMarkupWriter writer, IRequestCycle cycle) {
    	HttpServletRequest request = this.getRequest();

    	Object isCachedAttr = request.getAttribute("isBrowserCached");
    	// The attribute is cast to String; any value other than "true" means the page renders
    	// normally.
    	boolean isCached = "true".equals(isCachedAttr!=null?(String)isCachedAttr:"false");

    	if(!isCached) {
        	super.renderPage(writer, cycle);
    	}
    }
    
    public void pageDetached(PageEvent event) {
        super.pageDetached(event);
        // The context survives detach only while the cycle is rewinding.
        if (!this.getRequestCycle().isRewinding()) {
            this.context = null;
        }
    }

	public IVisit getVisit() {
		return VisitManager.getVisit();
	}

	public void setVisit(IVisit visit) {
		VisitManager.setVisit(visit);
    }

    public boolean existContext() {
        return this.context!=null;
    }

    public BaseContext getContext() {
        // Built once from the cycle's request and response, then reused until pageDetached clears
        // it.
        if (!this.existContext()) {
            RequestContext requestContext = this.getRequestCycle().getRequestContext();
            this.context = new BaseContext(requestContext.getRequest(), requestContext.getResponse());
        }
        return this.context;
    }

    public String getLanguage() {
        return GlobalCfg.getLanguage();
    }

    public String getCharset() {
        return GlobalCfg.getCharset();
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
        return this.createDataInput(null, true, null);
    }

    public IDataInput createDataInput(String pagin) {
        return this.createDataInput(null, true, pagin);
    }

    public IDataInput createDataInput(String conds, String pagin) {
        return this.createDataInput(conds, true, pagin);
    }

    public IDataInput createDataInput(String conds, boolean istrim) {
        return this.createDataInput(conds, istrim, null);
    }

    public IDataInput createDataInput(IData params) {
        return this.createDataInput(params, null);
    }

    public IDataInput createDataInput(IData params, String pagin) {
        // pagin is handed to the context's getPagination; a null pagin is passed through as is.
        return DataHelper.createDataInput(this.getVisit(), params, this.getContext().getPagination(pagin));
    }

    /**
     * Each comma-separated group name in conds adds getData(group, istrim) to one map, while null
     * or empty conds take all request data; the merged map is then wrapped with the visit and the
     * pagination for pagin.
     */
    public IDataInput createDataInput(String conds, boolean istrim, String pagin) {
        IData params = new DataMap();
        if (conds==null||"".equals(conds)) {
            params.putAll(this.getContext().getData());
        } else {
            String[] cond = conds.split(",");
            for (String c : cond) {
                params.putAll(this.getContext().getData(c, istrim));
            }
        }
        return DataHelper.createDataInput(this.getVisit(), params, this.getContext().getPagination(pagin));
    }

    public void setAjax(Map data) {
        this.getContext().setAjax(data);
    }

    public void setAjax(List dataset) {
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

    public Pagination getPagination() {
        return this.getContext().getPagination();
    }

    public Pagination getPagination(String pagin) {
        return this.getContext().getPagination(pagin);
    }
    
    public Format getDateFormat(String format) {
        // Differs from getDecimalFormat only in the first ValueFormat argument, 0 here versus 1.
        return new ValueFormat(0, format);
    }
    
    public Format getDecimalFormat(String format) {
        return new ValueFormat(1, format);
    }
    
    public String formatDate(String format,String value){
    	// Null or blank values come back unchanged and are never given to the formatter.
    	if(null==value||"".equals(value.trim())){
    		return value;
    	}
    	return getDateFormat(format).format(value);
    }
    
    public String formatDecimal(String format,String value){
    	if(null==value||"".equals(value.trim())){
    		return value;
    	}
    	return getDecimalFormat(format).format(value);
    }

    public String translate(IDataBus source, String[] names, String[] values, String key, String defval) {
        return this.translate(source.getDataArray(), names, values, key, defval);
    }

    public String translate(IDataBus source, String[] names, String[] values, String key) {
        return this.translate(source.getDataArray(), names, values, key, null);
    }

    public String translate(IDataBus source, String name, String value, String key, String defval) {
        return this.translate(source.getDataArray(), new String[]{name}, new String[]{value}, key, defval);
    }
    
    public String translate(IDataBus source, String name, String value, String key) {
        return this.translate(source.getDataArray(), new String[]{name}, new String[]{value}, key, null);
    }
    
    public String translate(IDataBus source, String key, String defval) {
        return this.translate(source.getDataArray(), key, defval);
    }

    public String translate(IDataBus source, String key) {
        return this.translate(source.getDataArray(), key, null);
    }


    /**
     * Returns key's value from the first Map whose every names[i] equals values[i]. With rows
     * {ID=2... } aside, for rows {ID=1,NAME=A} and {ID=2,NAME=B}, names {ID}, values {2} and key
     * NAME, it returns B. Non-Map elements are skipped, and defval comes back on null, empty or
     * mismatched arguments, on no match, or on a null value in the matched row.
     */
    public String translate(List<?> source, String[] names, String[] values, String key, String defval) {
        if (source==null||source.isEmpty()||names==null||names.length==0 || values==null||values.length==0|| key==null) {
            return defval;
        }
        if (names.length!=values.length) {
            return defval;
        }

        int matchCount;
        for (Object obj : source) {
            if (obj instanceof Map) {
                Map<?,?> map = (Map<?, ?>) obj;
                matchCount = 0;
                for (int i=0;i<values.length;i++) {
                    // Uses equals on the stored value, so an Integer 2 does not match the string
                    // "2".
                    if(map.get(names[i]) != null && map.get(names[i]).equals(values[i])) {
                        matchCount++;
                    }
                }
                // The first full match ends the search even when its key value is null.
                if(matchCount==values.length) {
                    Object v = map.get(key);
                    if(v==null){
                    	return defval;
                    }
                    return v.toString();
                }
            }
        }
        return defval;
    }

    public String translate(List<?> source, String[] names, String[] values, String key) {
        return this.translate(source, names, values, key, null);
    }

    public String translate(List<?> source, String name, String value, String key, String defval) {
        return this.translate(source, new String[]{name}, new String[]{value}, key, defval);
    }
    
    public String translate(List<?> source, String name, String value, String key) {
        return this.translate(source, new String[]{name}, new String[]{value}, key, null);
    }
    
    /**
     * Picks the first Map that contains key at all; if that entry's value is null, the result is
     * defval and no further rows are checked.
     */
    public String translate(List<?> source, String key, String defval) {
        if (source==null||source.isEmpty()|| key==null) {
            return defval;
    	}

        for (Object obj : source) {
            if (obj instanceof Map) {
                Map<?,?> map = (Map<?, ?>) obj;
                if(map.containsKey(key)){
                    Object v = map.get(key);
                    if(v==null){
                    	return defval;
                    }
                    return v.toString();
                }
            }
        }
        return defval;
    }

    public String translate(List<?> source, String key) {
        return this.translate(source, key, null);
    }

	public void initialize(IRequestCycle cycle) throws Exception{}
    
    public void login(IRequestCycle cycle) throws Exception{
    	cycle.activate(this.getEngine().getMainPage());
    }
    
    public void logout(IRequestCycle cycle) throws Exception {
        // Removes the visit tied to the request and then the current one before switching to the
        // login page.
        VisitManager.removeVisit(this.getRequest());
        VisitManager.removeVisit();
        cycle.activate(this.getEngine().getLoginPage());
    }

	public void redirectTo(String pageName, String eventName) {
        IRequestCycle cycle = this.getRequestCycle();
    	// Casts the target to BasePage, so pageName must name a BasePage subclass.
    	BasePage page = (BasePage)cycle.getPage(pageName);
    	// Builds the target's context from the current request before the parent redirect runs.
    	page.getContext();
		super.redirectTo(pageName, eventName);
	}
	
    public long getRandom() {
        // Current time in milliseconds, so two calls within one millisecond return the same value.
        return System.currentTimeMillis();
    }
    
    public String getPageServletPath() {
    	return this.getRequestCycle().getRequestContext().getRequestURI();
    }

    /**
     * Splits url at the first ?, encodes each value with URLEncoder in the configured charset and
     * drops pieces without =. For "page?name=a b&flag" the result is "page?name=a+b&". A url with
     * = but no ? is treated as all query and gains a leading ?, and null or empty input is
     * returned unchanged.
     */
    public String encodeUrl(String url) throws UnsupportedEncodingException {

        StringBuilder sb = new StringBuilder();
        String servlet = "";
        String query = "";

        if (null != url && url.length() > 0) {

            int index = url.indexOf("?");

            if (index != -1) {
                servlet = url.substring(0, index);
                query = url.substring(index + 1);
            } else if (url.indexOf("=") == -1) {
                servlet = url;
            } else {
                servlet = "";
                query = url;
            }

            sb.append(servlet);
            sb.append("?");

            String[] params = query.split("&");

            for (String param : params) {
                int i = param.indexOf("=");
                if (i != -1) {
                    sb.append(param.substring(0, i));
                    sb.append("=");
                    sb.append(URLEncoder.encode(param.substring(i + 1), GlobalCfg.getCharset()));
                    // Each kept pair ends with &, so the result ends in & whenever at least one
                    // pair was written; with none it ends in ?.
                    sb.append("&");
                }
            }

            return sb.toString();
        } else {
            return url;
        }

    }

    protected void cleanupAfterRender(IRequestCycle cycle) {
    	super.cleanupAfterRender(cycle);
        // Gives attrs a fresh empty map after each render so values don't carry into the page's
        // next use.
        this.attrs = new HashMap();
    }
}
