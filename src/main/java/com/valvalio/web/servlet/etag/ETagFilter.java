/*
 * Lets browsers cache static resources under a weak ETag built from the release number. A matching
 * If-None-Match gets a bodyless 304. Other responses are buffered whole so that ETag,
 * Last-Modified, Content-Length and Cache-Control can be set before the body is written. init must
 * run first to load the release number, the cache time and the set of suffixes. Requests pass
 * through untouched when there is no release number or the URI does not end in a listed suffix.
 */
package com.valvalio.web.servlet.etag;

import com.valvalio.common.config.GlobalCfg;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * [Comment]
 * <li/> 1、静态资源的缓存通过ETag控制，ETag由系统发布版本号生成
 * <li/> 2、资源缓存时间通过配置项resource.cache.time控制，单位：分钟
 * <li/> 3、参与缓存的资源后缀由过滤器参数resource-type配置，以逗号分隔
 */
public class ETagFilter implements Filter {
	protected final static transient Logger log = Logger.getLogger(ETagFilter.class);
	private static final String DEFAULT_RESOURCE_TYPE = "png,jpg,jpeg,gif,htc,css,js,gzjs,gzcss";
	private String releaseNo = null;
	/**
	 * Minutes; the GlobalCfg fallback of 420 gives max-age 420*60 = 25200 seconds.
	 */
	private int resourceCacheTime;	// 默认为7小时
	private Set<String> resourceTypeList = null;
	
	public void init(FilterConfig config) throws ServletException {
		releaseNo = GlobalCfg.getReleaseNumber();
		resourceCacheTime = Integer.parseInt(GlobalCfg.getProperty("resource.cache.time", "420"));
		String resourceType = config.getInitParameter("resource-type");
		if (resourceType != null && !"".equals(resourceType))
			initResourceType(resourceType);
		else
			initResourceType(DEFAULT_RESOURCE_TYPE);
	}
	
	private void initResourceType(String typeStr) {
		if (resourceTypeList == null)
			resourceTypeList = new HashSet<String>();
		
		// Suffixes are stored untrimmed, so "png, js" keeps " js" with its leading space.
		String[] types = typeStr.split(",");
		if (types != null && types.length > 0) {
			for (String type : types)
				resourceTypeList.add(type);
		}
	}
	
	private boolean isResourceURI(String uri) {
		if (uri == null || "".equals(uri))
			return false;
		
		for (String type : resourceTypeList) {
			// Case-sensitive and without a dot, so "js" also matches "/x.gzjs" and any path ending
			// in "js", but not "/a.JS".
			if (uri.endsWith(type))
				return true;
		}
		
		return false;
	}

	public void destroy() {}

	/**
	 * 对资源请求进行ETag缓存处理，ETag匹配时返回304，否则缓冲输出并加上ETag等报头
	 */
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest hreq = (HttpServletRequest) req;
		HttpServletResponse hres = (HttpServletResponse) res;
		
		if (releaseNo == null || "".equals(releaseNo)) {
			chain.doFilter(req, res);
			return;
		}
		
		String uri = hreq.getRequestURI();
		if (!isResourceURI(uri)) {
			chain.doFilter(req, res);
			return;
		}
		
		// 缓存逻辑处理
		String etag = "W/\"" + releaseNo + "\"";
		String match = hreq.getHeader("If-None-Match");
		// Set before the 304 branch so both replies carry the cache lifetime.
		hres.setHeader("Cache-Control", "max-age=" + this.resourceCacheTime * 60);

		if ((match != null) && match.equals(etag)) {
			hres.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
			hres.setHeader("ETag", etag);
			// Echoes the client's If-Modified-Since back, which is null when the client did not
			// send one.
			hres.setHeader("Last-Modified", hreq.getHeader("If-Modified-Since"));
            return;
        }
		
		// The body is buffered so its length is known before any byte reaches the client.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		ETagResponseWrapper etagRes = new ETagResponseWrapper(hres, buffer);
		chain.doFilter(hreq, etagRes);
		
		int size = buffer.size();
        String contentType = etagRes.getContentType();

        hres.setHeader("ETag", etag);
        Calendar calendar = Calendar.getInstance();
        // Milliseconds are zeroed because HTTP dates have one-second resolution.
        calendar.set(Calendar.MILLISECOND, 0);
        Date now = calendar.getTime();
        hres.setDateHeader("Last-Modified", now.getTime());
        if (contentType != null)
        	hres.setContentType(contentType);
        hres.setContentLength(size);
        
        ServletOutputStream servletOut = null;
        
        try {
            servletOut = hres.getOutputStream();
            servletOut.write(buffer.toByteArray());
        }
        catch (Exception ex) {
        	// Write failures are swallowed; they are logged only when debug is enabled.
        	if (log.isDebugEnabled())
        		log.error(ex.getMessage(), ex);
            return;
        }
        finally {
            try {
                if (servletOut != null) {
                    servletOut.close();
                }
            }
            catch (IOException ex) {}
            servletOut = null;
        }
	}
}
