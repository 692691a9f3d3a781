/*
 * Marks responses as gzip-encoded without compressing them, so the body the chain writes must
 * already be gzip data. The Content-Type comes from the content-type init parameter when set,
 * otherwise from an Accept header mentioning css, otherwise from a .gzcss or .gzjs marker in the
 * URI; all headers are added before the chain runs.
 */
package com.valvalio.web.servlet.gzip;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class GzipHeaderFilter implements Filter {
    String contentType = null;

    @Override
    public void init(FilterConfig fc) throws ServletException {
        contentType = fc.getInitParameter("content-type");
    }

    @Override
    public void destroy() {
    }

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException,
            ServletException {
        HttpServletRequest hreq = (HttpServletRequest) req;
        HttpServletResponse hres = (HttpServletResponse) res;
        hres.addHeader("Content-Encoding", "gzip");
        if (contentType != null && !"".equals(contentType)) {
            hres.addHeader("Content-Type", contentType);
        } else {
            String accept = hreq.getHeader("Accept");
            // Lower-cased before the check, so text/CSS also counts; a URI with neither marker
            // gets no Content-Type here.
            if (accept != null && accept.toLowerCase().contains("css")) {
                hres.addHeader("Content-Type", "text/css");
            } else {
                String uri = hreq.getRequestURI();
                if (uri.indexOf(".gzcss") > -1) {
                    hres.addHeader("Content-Type", "text/css");
                } else if (uri.indexOf(".gzjs") > -1) {
                    hres.addHeader("Content-Type", "text/javascript");
                }
            }
        }
        chain.doFilter(hreq, hres);
    }
}
