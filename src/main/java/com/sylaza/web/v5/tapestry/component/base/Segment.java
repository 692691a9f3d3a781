/*
 * Renders a segmented selector: a span of clickable child spans, one per option, plus a hidden
 * input and a script that creates a Wade.Segment object for that input's id. Options come from
 * buildOptions, which turns an IDataBus JSON array, a List of maps or a single Map into
 * TEXT/VALUE/TITLE maps and drops any value listed in the comma-separated exclude field.
 * beforeValidUniqueId stores the id binding, or the name when id is blank, as segmentId.
 * getUniqueId and renderComponent read segmentId, and cleanupAfterRender clears it. On Ajax
 * requests the script file and the init script are written inline; otherwise they are registered
 * with the page.
 */
package com.sylaza.web.v5.tapestry.component.base;

import com.valvalio.common.data.IDataBus;
import com.valvalio.web.BaseComponent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSON;
import net.sf.json.JSONArray;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * 组件 - 分段选择器
 */
public abstract class Segment extends BaseComponent {
	public static final String DEFAULT_TEXT_FIELD = "TEXT";
	
	public static final String DEFAULT_VALUE_FIELD = "VALUE";
	
	public static final String DEFAULT_TITLE_FIELD = "TITLE";
	
	public abstract String getSegmentId();

	public abstract String getName();
	
	public abstract Object getSource();
	
	public abstract String getTextField();
	
	public abstract String getValueField();
	
	public abstract String getTitleField();
	
	public abstract String getExcludeField();
	
	public abstract String getValue();
	
	public abstract String getClassName();
	
	public abstract String getStyle();
	
	public abstract boolean isDisabled();

	public abstract void setSegmentId(String segmentId);

	/**
	 * 格式化option
	 * 
	 * @return [{'TEXT':'拿','VALUE':'na','TITLE':'na'},{}...]
	 */
	public static List<Map<String, String>> buildOptions(Object source, String textField, String valueField, String titleField, Set<String> exclude) {
		// Blank or null field names fall back to TEXT, VALUE and TITLE, so callers can pass the
		// component's unset bindings straight through.
		List<Map<String, String>> options = new ArrayList<Map<String, String>>();
		if (textField == null || "".equals(textField.trim())) {
			textField = DEFAULT_TEXT_FIELD;
		}
		if (valueField == null || "".equals(valueField.trim())) {
			valueField = DEFAULT_VALUE_FIELD;
		}
		if (titleField == null || "".equals(titleField.trim())) {
			titleField = DEFAULT_TITLE_FIELD;
		}
		if (source != null) {
			if (source instanceof IDataBus) {
				JSON data = ((IDataBus) source).getData();
				// A non-array JSON payload yields an empty option list.
				if (data.isArray()) {
					JSONArray array = (JSONArray) data;
					int size = array.size();
					for (int i = 0; i < size; i++) {
						// Each element must be a Map, or the cast throws ClassCastException; null
						// elements are skipped.
						Map<?, ?> item = (Map<?, ?>) array.get(i);
						if(item != null){
							// String.valueOf turns a missing key into the text "null", so an
							// exclude set containing "null" also drops rows that have no value.
							String value = String.valueOf(item.get(valueField));
							if(exclude == null || !exclude.contains(value)){
								options.add(buildOption(item, value, textField, titleField, exclude));
							}
						}
					}
				}
			}else if (source instanceof List) {
				List<?> data = (List<?>) source;
				int size = data.size();
				for (int i = 0; i < size; i++) {
					Map<?, ?> item = (Map<?, ?>) data.get(i);
					if(item != null){
						String value = String.valueOf(item.get(valueField));
						if (exclude == null || !exclude.contains(value)) {
							options.add(buildOption(item, value, textField, titleField, exclude));
						}
					}
				}
			} else if (source instanceof Map) {
				// A single Map produces exactly one option.
				Map<String, Object> data = (Map<String, Object>) source;
				String value = String.valueOf(data.get(valueField));
				if (exclude == null || !exclude.contains(value)) {
					options.add(buildOption(data, value, textField, titleField, exclude));
				}
			}
		}
		return options;
	}
	private static Map<String, String> buildOption(Map<?, ?> item, String value, String textField, String titleField, Set<String> exclude) {
		// Missing text or title keys become the string "null" rather than null.
		String text = String.valueOf(item.get(textField));
		String title = String.valueOf(item.get(titleField));
		Map<String, String> option = new HashMap<String, String>();
		option.put(DEFAULT_TEXT_FIELD, text);
		option.put(DEFAULT_VALUE_FIELD, value);
		option.put(DEFAULT_TITLE_FIELD, title);
		return option;
	}
	

	/**
	 * 获取组件的UniqueId
	 */
	@Override
	public String getUniqueId() {
		// Returns the id chosen in beforeValidUniqueId, or null after cleanupAfterRender has
		// cleared it.
		return getSegmentId();
	}

	/**
	 * 验证uniqueId在组件使用时的规范
	 */
	@Override
	protected void beforeValidUniqueId() {
		// A null name is rejected because it is the fallback id and the hidden input's name.
		String name = getName();
		if (name == null) {
			throw new ApplicationRuntimeException(
					Tapestry.getMessage("Segment.name-is-null"), this, null,
					null);
		}
		// 优先使用id属性作为uniqueId，未设置时使用name
		IBinding idBinding = getBinding("id");
		String id = null == idBinding ? null : idBinding.getString();
		// A whitespace-only id counts as unset, so an id of " " falls back to the name.
		if (id != null && !"".equals(id.trim())) {
			this.setSegmentId(id);
		} else {
			this.setSegmentId(name);
		}
	}

	/**
	 * 渲染组件
	 */
	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		// During a rewind nothing is written and no scripts are registered.
		if (cycle.isRewinding()) {
			return;
		}

		String id = this.getSegmentId();
		String name = this.getName();
		boolean isAjax = isAjaxServiceReuqest(cycle);
		if (isAjax) {
			includeScript(writer, "v5/jcl/ui/component/base/segment.js", true,
					false);
		} else {
			getPage().addResAfterBodyBegin(
					"v5/jcl/ui/component/base/segment.js", true, false);
		}
		boolean disabled = isDisabled();
		String className = getClassName();
		// The default class and the e_dis marker are applied only when no class is given. For
		// example, disabled with no class gives "e_segment e_dis", while a custom class is used
		// unchanged.
		if ((className == null || "".equals(className.trim()))) {
			className = "e_segment";
			if (disabled) {
				className += " e_dis";
			}
		}
		String style = getStyle();
		String selectedValue = getValue();
		Object source = this.getSource();
		String onChange = null;
		IBinding changeBinding = this.getBinding("onchange");
		if (changeBinding != null && changeBinding.getString() != null) {
			onChange = changeBinding.getString();
		}
		String defaultValue = null;
		Set<String> exclude = null;
		String excludeField = getExcludeField();
		if(excludeField != null && !"".equals(excludeField.trim())){
			// The exclude list is split on commas without trimming, so "a, b" excludes "a" and "
			// b", not "b".
			exclude = new HashSet<String>(Arrays.asList(excludeField.split(",")));
		}
		List<Map<String, String>> options = buildOptions(source,
				getTextField(), getValueField(), getTitleField(),exclude);
		writer.begin("span");
		writer.attribute("class", className);
		if (style != null && !"".equals(style.trim())) {
			writer.attribute("style", style);
		}
		boolean isSelected = false;
		int selectedIndex = -1;
		String value = null;
		String text = null;
		String title = null;
		StringBuilder sb = new StringBuilder();
		int size = options.size();
		for (int i = 0; i < size; i++) {
			Map<String, String> option = options.get(i);
			value = option.get(DEFAULT_VALUE_FIELD);
			text = option.get(DEFAULT_TEXT_FIELD);
			title = option.get(DEFAULT_TITLE_FIELD);
			if (title == null || "".equals(title.trim())
					|| "null".equals(title)) {
				title = text;
			}

			// The selectedIndex < 0 test marks only the first match. With values a, b, a and a
			// selected value of a, only idx 0 gets e_segmentOn.
			isSelected = (selectedIndex < 0) && selectedValue != null
					&& !"".equals(selectedValue.trim())
					&& selectedValue.equals(value);
			if (isSelected) {
				defaultValue = value;
				selectedIndex = i;
			}
			sb.append("\r\n");
			sb.append("<span idx=\"" + i + "\" "
					+ (isSelected ? " class=\"e_segmentOn\" " : "") + " val=\""
					+ safePrint(value) + "\">");
			sb.append(safePrint(text));
			sb.append("</span>");
		}
		// The option markup is assembled as a string and written raw, so value and text go through
		// safePrint before they are appended.
		writer.printRaw(sb.toString());
		writer.printRaw("\r\n");
		writer.beginEmpty("input");
		writer.attribute("type", "hidden");
		writer.attribute("x-wade-uicomponent", "segment");
		writer.attribute("name", name);
		writer.attribute("id", id);
		if (onChange != null && !"".equals(onChange.trim())) {
			writer.attribute("onchange", onChange);
		}
		// The hidden input gets a value only when some option matched the selected value.
		if (defaultValue != null && !"".equals(defaultValue.trim())) {
			writer.attribute("value", defaultValue);
		}
		// The names listed here are attributes this method writes itself.
		renderInformalParameters(writer, cycle, new String[] { "name", "id",
				"class", "style", "disabled", "onchange" });
		writer.printRaw("\r\n");
		writer.end("span");

		StringBuilder config = new StringBuilder();
		config.append("{");
		config.append("disabled:" + disabled);
		// selectedIndex is added to the script config only when an option matched, so the client
		// sees just the disabled flag when nothing is selected.
		if (selectedIndex > -1) {
			config.append(",");
			config.append("selectedIndex:" + selectedIndex);
		}
		config.append("}");
		StringBuilder initScript = new StringBuilder();
		initScript.append("window[\"" + id
				+ "\"] = new Wade.Segment(\"" + id + "\", " + config.toString()
				+ ");\n");
		if (isAjax) {
			this.addScriptContent(writer, initScript.toString());
		} else {
			// The script is keyed by the component id, so each segment on a page has its own init
			// entry.
			this.getPage().addScriptBeforeBodyEnd("Segment_" + id + "_init",
					initScript.toString());
		}
	}

	/**
	 * 渲染后清除组件id
	 */
	@Override
	protected void cleanupAfterRender(IRequestCycle cycle) {
		super.cleanupAfterRender(cycle);
		// Clears the id so the next render derives it again from the id binding or name.
		this.setSegmentId(null);
	}

}
