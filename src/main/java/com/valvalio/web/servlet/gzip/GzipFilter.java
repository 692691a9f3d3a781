/*
 * Serves gzip-compressed copies of resources whose extension is in a configured list, compressing
 * each URI once and keeping the result in a static in-memory map. On a first request the request
 * goes down the chain through GzipResponseWrapper, which compresses whatever is written, and a 200
 * result is stored with the current release number as its ETag. Later requests for that URI skip
 * the chain and are served from the map, or answered with 304 when If-None-Match equals the weak
 * ETag. Clients that do not accept gzip, and other extensions, go through the chain untouched.
 */
package com.valvalio.web.servlet.gzip;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.config.ReleaseCfg;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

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
 * <p>
 * 实现Filter用于文件类型的GZIP压缩
 * </p>
 * <p>
 * 优先读取缓存的数据返回到客户端
 * </p>
 * <p>
 * 使用了ETag和If-None-Match机制降低网络流量
 * </p>
 */
public class GzipFilter implements Filter {

    private static final transient Logger log = Logger.getLogger(GzipFilter.class);

    /** 使用缓存，key为文件名，value为文件内容 */
    private static final transient Map<String, GzipEntry> cachedEntries = new ConcurrentHashMap<String, GzipEntry>(2000);

    /** 过滤的类型 */
    private static String type = ".js,.css";

    /**
     * Browser cache lifetime in seconds for Cache-Control; 604800 is 7 days. This and the type
     * list are static, so every instance of the filter shares them and the last init that supplies
     * a value wins.
     */
    private static int maxAge = 604800;

    /**
     * 初始化
     */
    @Override
    public void init(FilterConfig fc) throws ServletException {
        // 初始化过滤类型
        String val = fc.getInitParameter("resource-type");
        if (val != null && !"".equals(val)) {
            type = val;
        }
        // 初始化浏览器缓存时间
        val = fc.getInitParameter("max-age");
        if (val != null && !"".equals(val)) {
            // A non-numeric value makes parseInt throw NumberFormatException out of init.
            maxAge = Integer.parseInt(val);
        }
    }

    /**
     * 过滤
     * 
     * @param req
     * @param res
     * @param chain
     * @throws IOException
     * @throws ServletException
     */
    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException,
            ServletException {
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;

        boolean canGzip = false;
        // 是否支持gzip压缩
        String encoding = request.getHeader("Accept-Encoding");
        if (encoding != null && encoding.indexOf("gzip") > -1) {
            canGzip = true;
        }

        String uri = request.getRequestURI();
        if (canGzip) {
            // 是否在支持gzip压缩的文件范围内
            if (uri == null) {
                uri = "";
            }
            int index = uri.lastIndexOf(".");
            // The extension, dot included, is looked up as a substring of the comma-separated
            // list: /app/main.css gives ".css", found in ".js,.css"; a URI with no dot is passed
            // through.
            if (index < 0 || type.indexOf(uri.substring(index, uri.length())) < 0) {
                canGzip = false;
            }
        }
        if (canGzip) {
            // Keyed by the request URI without its query string; an entry stays until destroy
            // clears the map, so a changed file is not picked up before then.
            GzipEntry cache = cachedEntries.get(uri);
            if (cache == null) {
                // 经过过滤链返回，将数据缓存到本地
                GzipResponseWrapper wrapper = new GzipResponseWrapper(response);
                chain.doFilter(request, wrapper);
                // Only a 200 answer is kept. Any other (an error sent for a missing file, a 304)
                // is already on the response and is neither cached nor served from memory.
                if (wrapper.getStatus() != HttpServletResponse.SC_OK) {
                    return;
                }
                // 将内容进行缓存
                cache = new GzipEntry(wrapper.getByteData(), wrapper.getContentType(),
                        ReleaseCfg.getReleaseNumber(), System.currentTimeMillis());
                cachedEntries.put(uri, cache);
            }
            // W/代表是弱校验，只要在内容“语义”上没有区别就不用重新Load，而不是按字节比较
            String etag = "W/\"" + cache.getEtag() + "\"";
            // The header must equal the quoted weak tag exactly; a header listing several tags, or
            // the tag without W/, does not match and gets the full body.
            String match = request.getHeader("If-None-Match");
            if (match != null && match.equals(etag)) {
                // 内容没有改变
                response.setStatus(HttpServletResponse.SC_NOT_MODIFIED);
                response.setHeader("ETag", etag);
                response.setHeader("Last-Modified", request.getHeader("If-Modified-Since"));
                return;
            } else {
                // The length is that of the compressed bytes, which is what is written below.
                response.setContentLength(cache.getContentLength());
                response.setContentType(cache.getContentType());
                response.setCharacterEncoding(GlobalCfg.getCharset());
                response.setHeader("Content-Encoding", "gzip");// 压缩类型
                response.setHeader("Etag", etag);// 用于检验，是否从缓存获取
                response.setDateHeader("Last-Modified", cache.getLastModified());
                // 静态文件浏览器缓存保存的最长时间
                response.setHeader("Cache-Control", "max-age=" + maxAge);

                // All headers are set before the first write, since writing can commit the
                // response and fix them.
                ServletOutputStream output = response.getOutputStream();
                output.write(cache.getByteData());
                output.flush();
            }
        } else {
            chain.doFilter(request, response);
        }
    }

    @Override
    public void destroy() {
        // Emptying the static map means each resource is compressed again on first use after a
        // restart of the filter.
        cachedEntries.clear();
    }
}
