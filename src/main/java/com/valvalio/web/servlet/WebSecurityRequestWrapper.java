/*
 * Wraps a request so that every parameter value read through it passes through this wrapper's rule
 * list; values are cleaned again on each read.
 */
package com.valvalio.web.servlet;

import com.valvalio.common.util.AntiXSSEncoderRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * XSS过滤包装器：请求参数值先经默认规则（useDefaultRules时），再依次经扩展规则过滤。
 * 被包装的原始请求不变。
 */
public class WebSecurityRequestWrapper extends HttpServletRequestWrapper {

	/**
	 * 默认规则：尖括号转为实体，去掉javascript:、vbscript:和expression(
	 */
	private static final List<AntiXSSEncoderRule> DEFAULT_RULES = new ArrayList<AntiXSSEncoderRule>();
	static {
		// Rules run in list order, each on the result of the one before, so "<b>" becomes
		// "&lt;b&gt;".
		DEFAULT_RULES.add(new AntiXSSEncoderRule("<", "&lt;", 0));
		DEFAULT_RULES.add(new AntiXSSEncoderRule(">", "&gt;", 0));
		// The match ignores case, so "JavaScript :alert(1)" loses its prefix and keeps "alert(1)".
		DEFAULT_RULES.add(new AntiXSSEncoderRule("(?i)(javascript|vbscript)\\s*:", "", 0));
		DEFAULT_RULES.add(new AntiXSSEncoderRule("(?i)expression\\s*\\(", "", 0));
	}

	/**
	 * This is a per-instance list, so extRules never enter the shared DEFAULT_RULES.
	 */
	private List<AntiXSSEncoderRule> rules = new ArrayList<AntiXSSEncoderRule>();

	public WebSecurityRequestWrapper(HttpServletRequest request, List<AntiXSSEncoderRule> extRules, boolean useDefaultRules) {
		super(request);
		if (useDefaultRules)
			rules.addAll(DEFAULT_RULES);
		if (extRules != null)
			rules.addAll(extRules);
	}

	/**
	 * With no rules, the value comes back unchanged.
	 */
	private String clean(String value) {
		for (AntiXSSEncoderRule rule : rules)
			value = rule.encode(value);
		return value;
	}

	private String[] clean(String[] values) {
		if (values == null)
			return null;
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++)
			result[i] = clean(values[i]);
		return result;
	}

	@Override
	public String getParameter(String name) {
		return clean(super.getParameter(name));
	}

	@Override
	public String[] getParameterValues(String name) {
		return clean(super.getParameterValues(name));
	}

	@Override
	public Map getParameterMap() {
		// A new map is built on each call, with keys as given and values cleaned, so changes to it
		// never reach the wrapped request.
		Map<String, String[]> result = new LinkedHashMap<String, String[]>();
		Iterator<?> it = super.getParameterMap().entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<?, ?> entry = (Map.Entry<?, ?>) it.next();
			result.put((String) entry.getKey(), clean((String[]) entry.getValue()));
		}
		return result;
	}
}
