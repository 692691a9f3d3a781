/*
 * Renders a dropdown select: a span showing the selected text, or a text input when inputable, a
 * hidden input holding the value, and a floating option list that is appended to the end of the
 * body. Every BuildOptions overload delegates to buildOptions, which normalizes an IDataBus JSON
 * array, a List of maps or a single Map into TEXT/VALUE/TITLE maps and copies the requested extra
 * attributes. renderComponent may insert a default row, marks the first option whose value equals
 * the bound value, and sends value, flags and texts to a Wade.Select object through a script
 * config. selectId is set in beforeValidUniqueId from the id binding or the name, read while
 * rendering, and cleared in cleanupAfterRender.
 */
package com.sylaza.web.v5.tapestry.component.base;

import com.valvalio.common.data.IDataBus;
import com.valvalio.web.BaseComponent;
import com.sylaza.web.lang.Lang;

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
 * 组件 - 选择框
 */
public abstract class Select extends BaseComponent {
	public static final String DEFAULT_TEXT_FIELD = "TEXT";
	
	public static final String DEFAULT_VALUE_FIELD = "VALUE";
	
	public static final String DEFAULT_TITLE_FIELD = "TITLE";
	
	/**
	 * Resolved once, when the class loads, from the language bundle.
	 */
	public static final String DEFAULT_TEXT = Lang.get("web.v5.tapestry.component.select.default-text");
	
	public abstract String getSelectId();

	public abstract String getName();

	public abstract Object getSource();
	
	public abstract String getTextField();
	
	public abstract String getValueField();
	
	public abstract String getTitleField();
	
	public abstract String getAttrField();
	
	public abstract boolean isAddDefault();
	
	public abstract String getDefaultText();
	
	public abstract String getValue();
	
	public abstract boolean isInputable();
	
	public abstract boolean isDisabled();
	
	public abstract String getClassName();
	
	public abstract String getStyle();
	
	public abstract int getOptionColumn();
	
	public abstract double getOptionWidth();
	
	public abstract String getOptionAlign();

	public abstract void setSelectId(String selectId);
	
	/**
	 * 格式化option
	 * @return [{'TEXT':'拿','VALUE':'na','TITLE':'na'},{}...]
	 */
	public static List<Map<String,String>> BuildOptions(Object source){
		// Uses the default TEXT/VALUE/TITLE keys and passes addDefault as true with no extra
		// attributes.
		return buildOptions(source, DEFAULT_TEXT_FIELD, DEFAULT_VALUE_FIELD, DEFAULT_TITLE_FIELD, DEFAULT_TEXT,true,null);
	}
	
	/**
	 * 格式化option
	 * @return [{'TEXT':'拿','VALUE':'na','TITLE':'na'},{}...]
	 */
	public static List<Map<String,String>> BuildOptions(Object source,boolean addDefault){
		return buildOptions(source, DEFAULT_TEXT_FIELD,DEFAULT_VALUE_FIELD,DEFAULT_TITLE_FIELD, DEFAULT_TEXT,addDefault,null);
	}
	
	/**
	 * 格式化option
	 * @return [{'TEXT':'拿','VALUE':'na','TITLE':'na'},{}...]
	 */
	public static List<Map<String,String>> BuildOptions(Object source,String textField,String valueField){
		return buildOptions(source, textField, valueField, DEFAULT_TITLE_FIELD, DEFAULT_TEXT,true,null);
	}
	
	/**
	 * 格式化option
	 * @return [{'TEXT':'拿','VALUE':'na','TITLE':'na'},{}...]
	 */
	public static List<Map<String,String>> BuildOptions(Object source,String textField,String valueField,boolean addDefault){
		return buildOptions(source, textField, valueField, DEFAULT_TITLE_FIELD, DEFAULT_TEXT,addDefault,null);
	}
	
	/**
	 * 格式化option
	 * @return [{'TEXT':'拿','VALUE':'na','TITLE':'na'},{}...]
	 */
	public static List<Map<String,String>> BuildOptions(Object source,String textField,String valueField,String titleField,boolean addDefault){
		return buildOptions(source, textField, valueField, titleField, DEFAULT_TEXT,addDefault,null);
	}
	
	/**
	 * 格式化option
	 * @param attributeField 需要额外复制到option中的属性字段
	 * @return [{'TEXT':'拿','VALUE':'na','TITLE':'na'},{}...]
	 */
	public static List<Map<String,String>> buildOptions(Object source,String textField,String valueField,String titleField,String defaultText,boolean addDefault,Set<String> attributeField){
		// Blank or null field names fall back to TEXT, VALUE and TITLE.
		List<Map<String,String>> options = new ArrayList<Map<String, String>>();
		if(textField == null || "".equals(textField.trim())){
			textField = DEFAULT_TEXT_FIELD;
		}
		if(valueField == null || "".equals(valueField.trim())){
			valueField = DEFAULT_VALUE_FIELD;
		}
		if(titleField == null || "".equals(titleField.trim())){
			titleField = DEFAULT_TITLE_FIELD;
		}
		if(source != null){
			if(source instanceof IDataBus){
				JSON data = ((IDataBus) source).getData();
				// A non-array JSON payload yields no options.
				if(data.isArray()){
					JSONArray array = (JSONArray) data;
					int size = array.size();
					for(int i = 0;i < size;i++){
						// Elements must be Maps or the cast throws; null elements are skipped.
						Map<?, ?> item = (Map<?, ?>) array.get(i);
						if(item != null){
							// A missing value key becomes the string "null" through
							// String.valueOf.
							String value = String.valueOf(item.get(valueField));
							options.add(buildOption(item, value, textField, titleField, attributeField));
						}
					}
				}
			}else if(source instanceof List){
				List<?> data = (List<?>) source;
				int size = data.size();
				for(int i = 0;i < size;i++){
					Map<?, ?> item = (Map<?, ?>) data.get(i);
					if(item != null){
						String value = String.valueOf(item.get(valueField));
						options.add(buildOption(item, value, textField, titleField, attributeField));
					}
				}
			}else if(source instanceof Map){
				Map<String,Object> data = (Map<String, Object>) source;
				String value = String.valueOf(data.get(valueField));
				// A single Map becomes a one-element list.
				options.add(buildOption(data, value, textField, titleField, attributeField));
			}
		}
		return options;
	}
	
	private static Map<String,String> buildOption(Map<?,?> item,String value,String textField,String titleField,Set<String> attributeField){
		String text = String.valueOf(item.get(textField));
		String title = String.valueOf(item.get(titleField));
		Map<String,String> option = new HashMap<String, String>();
		option.put(DEFAULT_TEXT_FIELD, text);
		option.put(DEFAULT_VALUE_FIELD, value);
		option.put(DEFAULT_TITLE_FIELD, title);
		// Extra attributes are copied only when the item has that key, so absent attributes are
		// left out, while a missing text or title becomes "null".
		if(attributeField != null){
			for(String attr : attributeField){
				if(item.containsKey(attr)){
					option.put(attr, String.valueOf(item.get(attr)));
				}
			}
		}
		return option;
	}

	/**
	 * 获取组件的UniqueId
	 */
	@Override
	public String getUniqueId() {
		// Returns the id set in beforeValidUniqueId.
		return getSelectId();
	}
	
	/**
	 * 验证uniqueId在组件使用时的规范
	 */
	@Override
	protected void beforeValidUniqueId() {
		// A null name is rejected because it is the id fallback and the hidden input's name.
		String name = getName();
		if (name == null) {
			throw new ApplicationRuntimeException(
					Tapestry.getMessage("Select.name-is-null"), this, null,
					null);
		}
		//优先使用id属性作为uniqueId，未设置时使用name
		IBinding idBinding = getBinding("id");
		String id = null == idBinding ? null : idBinding.getString();
		// A whitespace-only id counts as unset and falls back to the name.
		if (id != null && !"".equals(id.trim())) {
			this.setSelectId(id);
		}else {
			this.setSelectId(name);
		}
	}
	
	/**
	 * 渲染组件
	 */
	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		// Skips all output while the request cycle rewinds.
		if (cycle.isRewinding()) {
			return;
		}
		
		boolean isAjax = this.isAjaxServiceReuqest(cycle);
		if (isAjax) {
			includeScript(writer, "v5/jcl/ui/component/base/select.js", true,
					false);
		} else {
			getPage().addResAfterBodyBegin(
					"v5/jcl/ui/component/base/select.js", true,false);
		}
		
		String id = this.getSelectId();
		String name = this.getName();
		
		String className = getClassName();
		if(className == null || "".equals(className.trim())){
			className = "e_select";
		}
		
		String style = getStyle();
		
		Object source = this.getSource();
		String selectedValue = getValue();
		boolean disabled = isDisabled();
		boolean inputable = isInputable();
		boolean addDefault = isAddDefault();
		int optionColumn = getOptionColumn();
		double optionWidth = getOptionWidth();
		String optionAlign = getOptionAlign();
		String defaultValue = "";
		String defaultText = getDefaultText();
		// A blank defaultText binding falls back to the localized DEFAULT_TEXT.
		if(defaultText == null || "".equals(defaultText.trim())){
			defaultText = DEFAULT_TEXT;
		}
		// Kept for the defaultText entry of the script, since a matched row replaces defaultText.
		String placeholderText = defaultText;
		String firstValue = "";
		String firstText = "";
		Set<String> attributeField = null;
		String attrField = getAttrField();
		// The attribute list is split on commas without trimming, so "a, b" asks for "a" and " b".
		if(attrField != null && !"".equals(attrField.trim())){
			attributeField = new HashSet<String>(Arrays.asList(attrField.split(",")));
		}
		List<Map<String,String>> options = buildOptions(source, getTextField(), getValueField(), getTitleField(),defaultText, addDefault,attributeField);
		//如果可输入，即用户可自行输入，则所有默认外貌都不显示。
		if(addDefault && !inputable){
			Map<String,String> defaultData = new HashMap<String, String>();
			defaultData.put(DEFAULT_TEXT_FIELD, defaultText);
			defaultData.put(DEFAULT_VALUE_FIELD, "");
			options.add(0, defaultData);
		}
		boolean isSelected = false;
		String value = null;
		String text = null;
		String title = null;
		StringBuilder sb = new StringBuilder();
		int selectedIndex = -1;
		// A positive optionWidth sets the float width in em; for example, 12 renders as
		// "width:12.0em;".
		sb.append("\r\n<div id=\"" + id + "_float\" class=\"c_float\" style=\""+((optionWidth > 0) ? ("width:" + optionWidth + "em;") : "") + "\">");
		sb.append("\r\n<div class=\"bg\"></div>\r\n");
		sb.append("\r\n<div class=\"content\">\r\n<div class=\"c_scrollContent\">\r\n");
		// optionColumn above 1 adds a c_list-col-N class; for example, 3 gives c_list-col-3.
		sb.append("\r\n<div class=\"c_list c_list-pc-s c_list-phone-line "+((optionColumn > 1) ? " c_list-col-" + optionColumn + " " : "") + "\">\r\n<ul>");
		
		int size = options.size();
		for(int i = 0;i < size;i++){
			Map<String,String> option = options.get(i);
			value = option.get(DEFAULT_VALUE_FIELD);
			text = option.get(DEFAULT_TEXT_FIELD);
			title = option.get(DEFAULT_TITLE_FIELD);
			
			// Remembers row 0, which is the default row when one was inserted, for the fallback
			// applied after the loop.
			if(i == 0){
				firstValue = value;
				firstText = text;
			}
			// Catches the "null" text that buildOption produces for a missing title key, and shows
			// the option text instead.
			if(title == null || "".equals(title.trim()) || "null".equals(title)){
				title = text;
			}
			// Only the first option whose value equals the bound value is marked, and its text
			// replaces defaultText for the visible label.
			isSelected = (selectedIndex < 0) && selectedValue != null && 
						 !"".equals(selectedValue.trim()) && selectedValue.equals(value);
			if(isSelected){
				defaultValue = value;
				defaultText = text;
				selectedIndex  = i;
			}
			sb.append("\r\n<li class=\"link"+(isSelected ? " on" : "")+"\" idx=\""+i+"\" title=\""+safePrint(title)+"\" val=\""+safePrint(value)+"\"");
			if(attributeField != null){
				for(String attr : attributeField){
					if(option.containsKey(attr)){
						// Each copied attribute is written under its own name as an extra li
						// attribute, with the value passed through safePrint.
						sb.append(" " + attr + "=\""+safePrint(option.get(attr))+"\" ");
					}
				}
			}
			sb.append(">");
			sb.append("\r\n<div class=\"main\">" + safePrint(text) + "</div>");
			sb.append("\r\n</li>");
		}
		sb.append("\r\n</ul>\r\n</div>");
		sb.append("\r\n</div>\r\n</div>");
		sb.append("\r\n</div>");
		if (isAjax) {
			String html = sb.toString();
			// Line breaks are removed and escapeScript is applied so the markup fits inside a
			// single-quoted script string.
			html = html.replaceAll("\r\n", "");
			StringBuilder optionScript = new StringBuilder();
			optionScript.append("Wade(function(){\r\n");
			// The script removes any earlier float with the same id before appending, so a repeat
			// Ajax render does not leave two lists.
			optionScript.append("\t Wade(\"#" + id + "_float\").remove();\r\n");
			optionScript.append("\t Wade(document.body).append('"+escapeScript(html)+"');\r\n");
			optionScript.append("});\r\n");
			this.addScriptContent(writer, optionScript.toString());
		} else {
			// Keyed by class name and id, so each select on a page registers its own option block.
			this.getPage().addHtmlBeforeBodyEnd(this.getClass().getName()+"_"+id+"_options",sb.toString());
		}
		// Without a default row and without a match, the first option's value and text are shown,
		// so the label and the hidden value agree. With no options both stay "".
		if(!addDefault && selectedIndex < 0){
			defaultValue = firstValue;
			defaultText = firstText;
		}
		
		writer.begin("span");
		writer.attribute("class", className);
		if(style != null && !"".equals(style.trim())){
			writer.attribute("style", style);
		}
		
		this.renderBody(writer, cycle);
		
		if (inputable){
			writer.beginEmpty("input");
			writer.attribute("type", "text");
			writer.attribute("autocomplete", "off");
			writer.attribute("placeholder", Lang.get("web.v5.tapestry.component.select.textinput-placeholder"));
			writer.attribute("name", name+"_TEXT");
			// The typed-text input is prefilled only when a row matched, so the placeholder shows
			// otherwise.
			if(selectedIndex > -1 && defaultText != null && !"".equals(defaultText.trim())){
				writer.attribute("value",defaultText);
			}
		}else{
			writer.begin("span");
			// Shows the matched text, the default text, or the first row's text, depending on the
			// branches above.
			writer.print(defaultText);
			writer.end("span");
		} 
		
		writer.beginEmpty("input");
		writer.attribute("type", "hidden");
		writer.attribute("x-wade-uicomponent", "select");
		writer.attribute("name", name);
		writer.attribute("id", id);
		// The value attribute is always written, and is "" when nothing is selected.
		writer.attribute("value",defaultValue);
		renderInformalParameters(writer, cycle, new String[] { "name","id","class","style","disabled"});
		writer.end("span");
		
		StringBuilder config = new StringBuilder();
		config.append("{");
		// String entries go through escapeScript because they sit inside double quotes in the
		// script. selectedIndex is always sent and is -1 when nothing matched.
		config.append("value:\""+escapeScript(defaultValue)+"\"");
		config.append(","+"inputable:"+inputable);
		config.append(","+"disabled:"+disabled);
		config.append(","+"addDefault:"+addDefault);
		config.append(","+"selectedIndex:"+selectedIndex);
		if(addDefault){
			// Sends the placeholder text kept before the loop, not the selected text.
			config.append(","+"defaultText:\"" + escapeScript(placeholderText) +"\"");
		}
		if(selectedIndex > -1){
			config.append(","+"selectedText:\""+escapeScript(defaultText)+"\"");
		}
		if(optionWidth > 0){
			config.append(","+"optionWidth:"+optionWidth);
		}
		if(optionAlign != null && !"".equals(optionAlign.trim())){
			config.append(","+"optionAlign:\""+optionAlign+"\"");
		}
		config.append("}");
		
		StringBuilder initScript = new StringBuilder();
		initScript.append("window[\""+id+"\"] = new Wade.Select(\""+id+"\", "+config.toString()+");\n");
		if (isAjax) {
			this.addScriptContent(writer, initScript.toString());
		} else {
			this.getPage().addScriptBeforeBodyEnd("Select_"+id+"_init",initScript.toString());
		}
	}

	
	/**
	 * 转义脚本字符串中的特殊字符
	 */
	private static String escapeScript(String s) {
		if (s == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '\\': out.append("\\\\"); break;
			case '"': out.append("\\\""); break;
			case '\'': out.append("\\'"); break;
			case '<': out.append("\\u003c"); break;
			case '>': out.append("\\u003e"); break;
			case '\r': out.append("\\r"); break;
			case '\n': out.append("\\n"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	/**
	 * 渲染后清除组件id
	 */
	@Override
	protected void cleanupAfterRender(IRequestCycle cycle) {
		super.cleanupAfterRender(cycle);
		// Clears the id so the next render derives it again.
		this.setSelectId(null);
	}

}
