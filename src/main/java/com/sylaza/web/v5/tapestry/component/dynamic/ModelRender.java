/*
 * Fills ${...} placeholders in a StringBuilder template from an IData record. Positions and keys
 * are found once per caller-supplied key and cached in two static maps, so later calls with that
 * key reuse positions from the first template seen. Replacement runs from last to first so earlier
 * offsets stay valid.
 */
package com.sylaza.web.v5.tapestry.component.dynamic;

import com.valvalio.common.data.IData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModelRender {
	private static final Map<String, List<Integer>> indexsMap = new ConcurrentHashMap<String, List<Integer>>();
	private static final Map<String, List<String>> keysMap = new ConcurrentHashMap<String, List<String>>();
	
	private ModelRender() {
		
	}
	
	private static void initModel(String key, StringBuilder model) {
		if (indexsMap.get(key + "_indexs") != null && keysMap.get(key + "_keys") != null) {
			return;
		}
		List<Integer> indexs = new ArrayList<Integer>();
		List<String> keys = new ArrayList<String>();
		int start = 0;
		int end = 0;
		while ((start = model.indexOf("${", end)) > -1) {
			indexs.add(start);
			// Positions are stored in pairs: the start of "${" and the index just past "}". For
			// "a${x}b" this gives 1 and 5 and key "x".
			indexs.add(end = model.indexOf("}", start) + 1);
			keys.add(model.substring(start + 2, end - 1).trim());
		}
		indexsMap.put(key + "_indexs", indexs);
		keysMap.put(key + "_keys", keys);
	}
	
	public static void renderModel(String key, StringBuilder model, IData idata) {
		initModel(key, model);
		List<Integer> indexs = indexsMap.get(key + "_indexs");
		List<String> keys = keysMap.get(key + "_keys");
		// i is each pair's end, i-1 its start and i/2 its key; with two placeholders i is 3 then
		// 1, using keys 1 then 0.
		for (int i = indexs.size() - 1; i > 0; i -= 2) {
			String k = keys.get(i / 2);
			String attr = "";
			// A key like "title=name" reads field name and emits title="value" when the value is
			// non-empty, or nothing when it is empty.
			if (k.indexOf("=") > 0) {
				String[] strs = k.split("=");
				attr = strs[0];
				k = strs[1];
			}
			String value = "";
			if (idata != null) {
				value = idata.getString(k, "");
			}
			// For example "ognl:x" becomes "ognl:page.x"; values already starting "ognl:page." are
			// kept.
			if (value.startsWith("ognl:")&&!value.startsWith("ognl:page.")) {
				value = value.substring(0, 5) + "page." + value.substring(5);
			}
			if (keys.get(i / 2).indexOf("=") > 0 && !"".equals(value)) {
				value = attr + "=\"" + value + "\"";
			}
			model.replace(indexs.get(i - 1), indexs.get(i), value);
		}
	}
}
