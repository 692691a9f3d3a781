/*
 * Wraps every request in a WebSecurityRequestWrapper that applies XSS rules, and adds
 * X-Frame-Options when it is configured. For URLs that match a sign-match pattern, it also checks
 * an RSA-encrypted signature before the wrapper is passed down the chain. init reads the filter
 * parameters into fields that doFilter only reads afterwards. The decrypted signature splits into
 * an md5 and a millisecond timestamp. The md5 must equal one recomputed from the raw request
 * parameters, and the timestamp must fall within signTimeout. Each failure goes to doError, which
 * answers with JSON for Tapestry ajax calls and otherwise redirects to an error page or the
 * exception handler class.
 */
package com.valvalio.web.servlet;

import com.valvalio.common.data.impl.DataBus;
import com.valvalio.common.data.impl.DataContext;
import com.valvalio.common.util.AntiXSSEncoderRule;
import com.valvalio.common.util.MD5Util;
import com.valvalio.common.util.RSAUtil;
import org.apache.commons.lang3.StringUtils;
import com.valvalio.web.BaseFilter;
import com.sylaza.web.lang.Lang;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * @remark Web安全过滤器：规则
 * <li/> 1、配置了x-frame-options时，对所有请求加上X-Frame-Options报头，防止界面劫持
 * <li/> 2、用XSS过滤包装器包装请求，过滤危险字符
 * <li/> 3、对地址匹配sign-match的请求进行sign校验，sign从请求头或请求参数中获取（由sign-from决定）
 * <li/> 4、sign解密后格式为“md5|时间戳(毫秒)”，md5与服务端重新计算的参数签名一致才继续请求，否则拦截并返回错误代码
 * <li/> 5、配置了sign-timeout（单位：秒）时，时间戳与服务端时间相差超过该值则视为过期
 * <p><p>
 * <b>参数签名的计算规则</b>
 * <li/> 1、除sign参数以外，将其余所有参数以“名称=值”的形式按字典序排序后用“&amp;”连接（值为空也参与签名）
 * <li/> 2、对以上结果进行URL编码
 * <li/> 3、对编码结果进行MD5签名，得到由小写字母以及数字组成的md5串
 */
public class WebSecurityFilter extends BaseFilter {
	private final static transient Logger log = Logger.getLogger(WebSecurityFilter.class);
	public static final String TAG_FORWARD_REQUEST = "_WEBSECURITY_FORWARD_REQUEST";
	
	/**
	 * Message keys passed to doError; they are resolved with Lang.get and also sent as the
	 * "@"-prefixed message parameter of redirects.
	 */
	private static final String SIGN_TIMEOUT_CODE = "web.security.sign.timeout";
	private static final String SIGN_ILLEGAL_CODE = "web.security.sign.illegal";
	
	/**
	 * Stays null, and so no header is sent, unless the x-frame-options parameter is non-blank.
	 */
	private String xFrameOptions = null;
	private String signName = "X-Requested-Sign";
	/**
	 * Compared case-sensitively against "Header", "Parameter" and "All"; with any other value no
	 * sign is ever read, so every signed URL fails as illegal.
	 */
	private String signFrom = "Header";
	/**
	 * Seconds; the expiry check runs only when this is above zero, so the default -1 disables it.
	 */
	private int signTimeout = -1;
	/**
	 * Keyed by the pattern text, so a pattern repeated in sign-match is stored once.
	 */
	private Map<String, Pattern> patterns = new HashMap<String, Pattern>();
	
	// XSS强制过滤功能标识
	private boolean useDefaultXSSRules = true;	// 是否使用默认规则，默认true
	// 扩展的XSS规则
	private List<AntiXSSEncoderRule> xssExtRules = new ArrayList<AntiXSSEncoderRule>();	// 扩展的XSS规则，由过滤器初始化参数配置
	
	@Override
	public void init(FilterConfig config) throws ServletException {
		super.init(config);
		String configXFrameOptions = config.getInitParameter("x-frame-options");
		if (configXFrameOptions != null && !"".equals(configXFrameOptions.trim())) {
			xFrameOptions = configXFrameOptions;
		}
		
		String configSignName = config.getInitParameter("sign-name");
		if (configSignName != null && !"".equals(configSignName.trim()))
			signName = configSignName;
		
		String configSignFrom = config.getInitParameter("sign-from");
		if (configSignFrom != null && !"".equals(configSignFrom.trim()))
			signFrom = configSignFrom;
		
		String configSignTimeout = config.getInitParameter("sign-timeout");
		// isNumeric rejects signs, decimals and spaces, so "-5", "1.5" or " 300" leave the default
		// -1.
		if (configSignTimeout != null && !"".equals(configSignTimeout.trim()) && StringUtils.isNumeric(configSignTimeout))
			signTimeout = Integer.parseInt(configSignTimeout);
		
		String configSignMatch = config.getInitParameter("sign-match");
		if (configSignMatch != null && !"".equals(configSignMatch.trim())) {
			// Entries are compiled as written, without trimming; empty ones, as in "a,,b", are
			// skipped.
			String[] matchs = configSignMatch.split(",");			
			if (matchs != null && matchs.length > 0) {
				for (String match : matchs) {
					if (match != null && !"".equals(match))
						patterns.put(match, Pattern.compile(match));					
				}
			}
		}
		
		String xssExtRulesStr = config.getInitParameter("xss-external-rules");
		// Only the exact value "false" disables the default rules; an absent parameter keeps them.
		useDefaultXSSRules = !"false".equals(config.getInitParameter("xss-use-default-rules"));
		
		log.info("WebSecurityFiler inited: [useDefaultXSSRules: " + useDefaultXSSRules + 
				", signName: " + signName + ", signFrom: " + signFrom + ", signTimeout: " + signTimeout + 
				", signMatch: " + configSignMatch + "]");
        
        if (xssExtRulesStr != null && !"".equals(xssExtRulesStr.trim())) {
        	// One rule per line: regex, replacer and an optional numeric flags field, with flags 0
        	// when absent or non-numeric. Fields split on each single whitespace character, so two
        	// spaces in a row give an empty replacer and the line is dropped. Lines with fewer
        	// than two fields are ignored.
        	String[] strs = xssExtRulesStr.split("\\n");
        	if (strs != null && strs.length > 0) {
        		String regex = null, replacer = null;
        		int flags = -1;
        		for (String ruleStr : strs) {
        			if (ruleStr == null || "".equals(ruleStr.trim()))
        				continue;
        			
        			String[] items = ruleStr.split("\\s");
        			if (items != null && items.length > 1) {
        				regex = items[0];
        				replacer = items[1];
        				flags = (items.length > 2 && items[2] != null && StringUtils.isNumeric(items[2]))? Integer.parseInt(items[2]) : 0;
        				if (regex != null && replacer != null && !"".equals(regex.trim()) && !"".equals(replacer.trim())) {
        					xssExtRules.add(new AntiXSSEncoderRule(regex, replacer, flags));
        					log.info("WebSecurityFiler register XSS rule: [regex:" + regex + ", replacer:" + replacer + ", flags:" + flags + "]");
        				}
        			}
        		}
        	}
        }
	}

	@Override
	public void destroy() {
		
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest hreq = (HttpServletRequest) request;
		HttpServletResponse hres = (HttpServletResponse) response;	
		
		// Set before any check, so error redirects and JSON replies carry the header too.
		if (xFrameOptions != null && !"".equals(xFrameOptions)) {
			hres.setHeader("X-Frame-Options", xFrameOptions);
		}
		
		// Built up front so that both doError and the chain receive the same wrapper.
		WebSecurityRequestWrapper requestWrapper = new WebSecurityRequestWrapper(hreq, this.xssExtRules, this.useDefaultXSSRules);
		
		// 如果signCheck为false则跳过，以下签名逻辑都不走
		String url = hreq.getRequestURI() + (hreq.getQueryString() != null ? "?" + hreq.getQueryString() : "");
		boolean signCheck = false;
		if (patterns.size() > 0) {
			for (Pattern p : patterns.values()) {
				if (p.matcher(url).find())	{
					signCheck = true;
					break;
				}
			}
		}
		
		// Exemptions are checked only on matching URLs; the handler branch takes precedence over
		// the Tapestry branch.
		if (signCheck) {
			// All slashes are removed, e.g. "/handler" becomes "handler".
			String servletName = hreq.getServletPath().replaceAll("/", "");
			boolean isTapestryServlet = isTapestryAppServlet(hreq);
			boolean isHandlerServlet = isHandlerServlet(servletName);
			String page = getPageName(hreq);
			
			if (isHandlerServlet) {
				String clazz = getClazzName(hreq);
				// 异常处理类和JS变量类不进行sign验证
				if (clazz != null && !"".equals(clazz)) {
					if (isExceptionClazz(clazz) || isJSVariableClazz(clazz))
						signCheck = false;
				}		
			} else if (isTapestryServlet) {
				if (page != null && !"".equals(page)) {
					if (isExceptionPage(page))
						signCheck = false;
				}
			}
		}
		
		if (signCheck) {
			// "All" reads the header first and falls back to the parameter only when the header is
			// blank.
			String sign = ("Header".equals(signFrom) || "All".equals(signFrom)) ? hreq.getHeader(signName) : null;
			if ((sign == null || "".equals(sign.trim())) && ("Parameter".equals(signFrom) || "All".equals(signFrom)))
				sign = hreq.getParameter(signName);
			
	        // sign不能为空
	        if (sign == null || "".equals(sign.trim())) {
	        	doError(requestWrapper, hres, chain, SIGN_ILLEGAL_CODE);
				return;
	        }
	        
	        if (log.isDebugEnabled()) {
				log.debug("encode sign from request:" + sign);
			}
	        
	        String decodeSign = null;
			// The -1 sentinel makes a signature without a usable timestamp fail the check below.
			Long decodeTime = -1l;
			try {
				if(null != sign){
					// The decrypted text must look like "md5|millis". A missing "|" or a
					// non-numeric time throws, and the catch turns that into the illegal-sign
					// error.
					String decodeStr = RSAUtil.decryptByPrivateKey(sign);
					String[] arr = decodeStr.split("\\|");
					decodeSign = arr[0];
					decodeTime = Long.parseLong(arr[1]);
					if (log.isDebugEnabled()) {
						log.debug("decode sign from request:" + decodeStr);
					}
				}

			} catch (Exception e) {
				log.error("Sign Decode Faild:", e);
				doError(requestWrapper, hres, chain, SIGN_ILLEGAL_CODE);
				return;
			}
			
	        if (decodeSign == null || "".equals(decodeSign.trim()) || decodeTime < 0) {
	        	doError(requestWrapper, hres, chain, SIGN_ILLEGAL_CODE);
				return;
	        }
	        
	        // 使用原始请求（未经XSS过滤）的参数计算签名
	        List<String> buffer = new ArrayList<String>();
	        // Reads the unwrapped request, so the signature covers the values as sent rather than
	        // after XSS encoding.
	        Enumeration<String> names = hreq.getParameterNames();
	        
	        if (names != null) {
		        while (names.hasMoreElements()) {
			        String name = names.nextElement();
			        // 除名称等于sign的参数不参与签名校验以外，将其余所有请求参数全部参与签名
			        if ( (("Parameter".equals(signFrom) || "All".equals(signFrom)) && signName.equals(name)) || (name == null || "".equals(name)) )
			        	continue;        
				        
			        String[] values = hreq.getParameterValues(name);
			        // Each value of a multi-valued parameter adds its own name=value entry; null
			        // values count as empty.
			        for (String value : values) {
			            if(null == value){
			            	value = "";
			            }
			            buffer.add(name + "=" + value);
			        }
		        }
	        }
	        
	        String[] array = new String[buffer.size()];
	        buffer.toArray(array);
	        // Whole "name=value" strings are sorted, so entries order by name and then by value:
	        // "b=1","a=2","a=1" gives "a=1&a=2&b=1".
	        Arrays.sort(array);

	        String params = StringUtils.join(array, "&"); 
	        if (log.isDebugEnabled()) {
				log.debug("request parameters:" + params);
			}

	        // The whole joined string is encoded, so "=" and "&" become %3D and %26. The
	        // replacements turn form encoding into the JavaScript encodeURIComponent style, e.g.
	        // "a=x y" becomes "a%3Dx%20y" instead of "a%3Dx+y".
	        String encodeStr = URLEncoder.encode(params, "utf-8");
	        encodeStr = encodeStr.replaceAll("\\+", "%20").replaceAll("\\%21", "!").replaceAll("\\%27", "'").replaceAll("\\%28", "(").replaceAll("\\%29", ")")
	            .replaceAll("\\%7E", "~");
	        if (log.isDebugEnabled()) {
				log.debug("urlencode request parameters:" + encodeStr);
			}
	        
	        // Lowercased so the comparison does not depend on the case MD5Util returns.
	        String paramsSign = MD5Util.hexdigest(encodeStr).toLowerCase();
	        if (log.isDebugEnabled()) {
				log.debug("request parameters hexdigest value:" + paramsSign);
			}
	        
	        // 如果计算出来的sign与获取到的参数不一致
	        if (!decodeSign.equals(paramsSign)) {
	        	doError(requestWrapper, hres, chain, SIGN_ILLEGAL_CODE);
				return;
	        }
	        
	        // 请求时间与服务端时间相差超过signTimeout秒则视为过期
	        long timeDiff = Math.abs(System.currentTimeMillis() - decodeTime);
	        if (log.isDebugEnabled()) {
				log.debug("request time difference:" + timeDiff + "ms");
			}
	        if (signTimeout > 0 && timeDiff > signTimeout * 1000) {
	        	// sign已过期
        		doError(requestWrapper, hres, chain, SIGN_TIMEOUT_CODE);
				return;
	        }
		}
		
        // Passes on the wrapper, so later filters and servlets see XSS-filtered parameters.
        chain.doFilter(requestWrapper, hres);
	}
	
	/**
	 * Answers a failed check without calling the chain, and picks the form of the reply by servlet
	 * type. Tapestry ajax calls get a JSON body with result code -1, wrapped as JSONP when a
	 * callback is given. Other Tapestry requests are redirected to the error page with a backPage
	 * pointing at the login page. Handler requests go to the exception class with method
	 * Exception. Everything else is redirected to the error page on the same URI.
	 */
	public void doError(HttpServletRequest request, HttpServletResponse response, FilterChain chain, String errorCode) throws IOException, ServletException {
		StringBuilder params = new StringBuilder();
		String callback = request.getParameter("callback");		
		if (callback != null && !"".equals(callback))
			params.append("&callback=" + URLEncoder.encode(callback, "utf-8"));

		String servletName = request.getServletPath().replaceAll("/", "");
		boolean isTapestryServlet = isTapestryAppServlet(request);
		boolean isTapestryAjax = isTapestryAjax(request);
		boolean isHandlerServlet = isHandlerServlet(servletName);
		
		if (isTapestryServlet) {
			if (isTapestryAjax) {
				DataBus bus = new DataBus(new DataContext(), (JSONObject)null);
				bus.getContext().setResultCode("-1");
				bus.getContext().setResultInfo(
						Lang.get(errorCode, Lang.get("undefined-10000")));
				String content = bus.toString();
				if (callback != null && !"".equals(callback))
					content = callback + "(" + content + ")";
				writeAjaxData(request, response, content);
			}
			else
				response.sendRedirect(request.getRequestURI() + "?service=page/" + getErrorPage()
						+ "&message=@" + errorCode + "&backPage=?service=page/"
						+ getLoginPage());
		} else if (isHandlerServlet) {
			response.sendRedirect("handler?clazz=" + getExceptionClazz()
					+ "&method=Exception&message=@" + errorCode + params.toString());
		} else {
			response.sendRedirect(request.getRequestURI() + "?service=page/" + getErrorPage()
					+ "&message=@" + errorCode + params.toString());
		}
	}
}
