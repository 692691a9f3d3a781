/*
 * Renders an HTML select whose options come from a data source. The static buildOptions turns an
 * IDataBus holding a JSON array, a List of maps or a single Map into a list of maps keyed TEXT,
 * VALUE and TITLE, optionally led by a default entry with an empty value. renderComponent writes
 * the select element and its attributes, then renderOptions writes that list as option elements
 * and marks the one equal to the bound value as selected. When changeValue is false, only the
 * selected option is written, and nothing at all is written during a rewind.
 */
package com.sylaza.web.v4.tapestry.component.base;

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

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

public abstract class Select extends BaseComponent 
{
	/**
	 * 默认text字段名称
	 */
	public static final String DEFAULT_TEXT_FIELD = "TEXT";
	
	/**
	 * 默认value字段名称
	 */
	public static final String DEFAULT_VALUE_FIELD = "VALUE";

	/**
	 * 默认title字段名称
	 */
	public static final String DEFAULT_TITLE_FIELD = "TITLE";
	
	/**
	 * 默认Text
	 */
	public static final String DEFAULT_TEXT = Lang.get("web.v4.tapestry.component.select.default-text");
	
	/**
	 * 名称
	 * 
	 * @return 名称
	 */		
	public abstract String getName();

	/**
	 * Accepts an IDataBus whose data is a JSON array, a List of maps or a single Map; any other
	 * type, or null, yields no rows beyond the optional default entry.
	 */
	public abstract Object getSource();

	/**
	 * Key in each source row whose value becomes the option label; a null or empty name means
	 * TEXT.
	 */
	public abstract String getTextField();

	public abstract String getValueField();

	public abstract String getTitleField();

	public abstract String getValue();

	/**
	 * Comma-separated values whose rows are dropped; the pieces are not trimmed, so "a, b"
	 * excludes "a" and " b".
	 */
	public abstract String getExcludeField();

	public abstract boolean isMultiple();

	public abstract boolean isAddDefault();
	
	/**
	 * A blank value, including whitespace only, falls back to DEFAULT_TEXT in renderOptions.
	 */
	public abstract String getDefaultText();

	public abstract boolean isDisabled();

	/**
	 * When false, renderOptions writes only the option matching the bound value, so the list
	 * offers nothing else to pick.
	 */
	public abstract boolean isChangeValue();
	
	/**
	 * 构建Options列表
	 * @param source
	 * @return
	 */
	public static List<Map<String, String>> BuildOptions(Object source) 
	{
		// Uses the default TEXT, VALUE and TITLE keys and the localized default text, adds the
		// leading default entry and excludes nothing.
		return buildOptions(source, DEFAULT_TEXT_FIELD, DEFAULT_VALUE_FIELD, DEFAULT_TITLE_FIELD, DEFAULT_TEXT, true, null);
	}
	
	public static List<Map<String, String>> BuildOptions(Object source, boolean addDefault)
	{
		return buildOptions(source, DEFAULT_TEXT_FIELD, DEFAULT_VALUE_FIELD, DEFAULT_TITLE_FIELD, DEFAULT_TEXT, addDefault, null);
	}
	
	public static List<Map<String, String>> BuildOptions(Object source, String textField, String valueField) 
	{
		return buildOptions(source, textField, valueField, DEFAULT_TITLE_FIELD, DEFAULT_TEXT, true, null);
	}
	
	/**
	 * 构建Options列表
	 * @param source
	 * @param textField
	 * @param valueField
	 * @param addDefault
	 * @return
	 */
	public static List<Map<String, String>> BuildOptions(Object source, String textField, String valueField, boolean addDefault) 
	{
		return buildOptions(source, textField, valueField, DEFAULT_TITLE_FIELD, DEFAULT_TEXT, addDefault, null);
	}
	
	/**
	 * 构建Options列表
	 * @param source
	 * @param textField
	 * @param valueField
	 * @param titleField
	 * @param addDefault
	 * @return
	 */
	public static List<Map<String, String>> BuildOptions(Object source, String textField, String valueField, String titleField, boolean addDefault) 
	{
		return buildOptions(source, textField, valueField, titleField, DEFAULT_TEXT, addDefault, null);
	}
	
	/**
	 * 构建Options列表
	 * @param source
	 * @param textField
	 * @param valueField
	 * @param titleField
	 * @param defaultText
	 * @param addDefault
	 * @param exclude
	 * @return
	 */
	public static List<Map<String, String>> buildOptions(Object source, String textField, String valueField, String titleField, String defaultText, boolean addDefault, Set<String> exclude) 
	{
		List<Map<String, String>> options = new ArrayList<Map<String, String>>();
		
		// 拼Default Option
		if (addDefault) 
		{
			Map<String, String> def = new HashMap<String, String>();
			// A null or empty default text falls back to DEFAULT_TEXT. The default entry's value
			// is the empty string and it gets no TITLE key.
			def.put(DEFAULT_TEXT_FIELD, (defaultText == null || "".equals(defaultText)) ? DEFAULT_TEXT : defaultText);
			def.put(DEFAULT_VALUE_FIELD, "");
			options.add(def);
		}
		// 字段
		if (textField == null || "".equals(textField)) 
		{
			// Null or empty field names fall back to TEXT, VALUE and TITLE, so a source already
			// keyed that way needs no names.
			textField = DEFAULT_TEXT_FIELD;
		}
		if (valueField == null || "".equals(valueField)) 
		{
			valueField = DEFAULT_VALUE_FIELD;
		}
		if (titleField == null || "".equals(titleField)) 
		{
			titleField = DEFAULT_TITLE_FIELD;
		}
		// 来源
		if (source != null) 
		{
			if (source instanceof IDataBus) 
			{
				JSON data = ((IDataBus)source).getData();
				// Only an array payload produces rows; other JSON from the bus adds nothing. Each
				// element is cast to Map, so a non-map element throws ClassCastException.
				if (data.isArray()) 
				{
					JSONArray array = (JSONArray) data;
					int size = array.size();
					for (int i = 0; i < size; i++) 
					{
						Map<?, ?> item = (Map<?, ?>) array.get(i);
						if (item != null) 
						{
							// String.valueOf turns a missing value into the text "null". That text
							// is what the exclude set is matched against and what the option
							// carries.
							String value = String.valueOf(item.get(valueField));
							if (exclude == null || !exclude.contains(value)) 
							{
								options.add(buildOption(item, value, textField, titleField, exclude));
							}
						}
					}
				}
			} 
			else if (source instanceof List) 
			{
				// Same per-row handling as the JSON branch: null rows are skipped, and each kept
				// row becomes one option in source order.
				List<?> data = (List<?>) source;
				int size = data.size();
				for (int i = 0; i < size; i++) 
				{
					Map<?, ?> item = (Map<?, ?>) data.get(i);
					if (item != null) 
					{
						String value = String.valueOf(item.get(valueField));
						if (exclude == null || !exclude.contains(value)) 
						{
							options.add(buildOption(item, value, textField, titleField, exclude));
						}
					}
				}
			} 
			else if (source instanceof Map) 
			{
				// A single Map becomes at most one option.
				Map<String, Object> data = (Map<String, Object>) source;
				String value = String.valueOf(data.get(valueField));
				if (exclude == null || !exclude.contains(value)) 
				{
					options.add(buildOption(data, value, textField, titleField, exclude));
				}
			}
		}
		// Example: source [{VALUE:1,TEXT:a},{VALUE:2,TEXT:b}] with addDefault true and exclude
		// {"2"} gives two entries, the default with value "" and {TEXT:a, VALUE:1, TITLE:"null"}.
		return options;
	}

	/**
	 * 生成一个Option
	 * @param item
	 * @param value
	 * @param textField
	 * @param titleField
	 * @param exclude
	 * @return
	 */
	private static Map<String, String> buildOption(Map<?, ?> item, String value, String textField, String titleField, Set<String> exclude)
	{
		// Missing text or title fields become the string "null". renderOptions treats a "null"
		// title as absent and shows the text in its place.
		String text = String.valueOf(item.get(textField));
		String title = String.valueOf(item.get(titleField));
		Map<String, String> option = new HashMap<String, String>();
		option.put(DEFAULT_TEXT_FIELD, text);
		option.put(DEFAULT_VALUE_FIELD, value);
		option.put(DEFAULT_TITLE_FIELD, title);
		
		return option;
	}
	
	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) 
	{
		// Nothing is read or written while the form is rewinding.
		if (cycle.isRewinding()) 
		{
			return;
		}
		
		String name = getName();
		if (name == null) 
		{
			// The name is required because it is both the submitted field name and the fallback
			// id.
			throw new ApplicationRuntimeException(Tapestry.getMessage("Select.name-is-null"), this, null, null);
		}
		
		String id = null;
		// A non-empty id binding wins; a missing, null or empty one leaves the id equal to the
		// name.
		IBinding idBinding = getBinding("id");
		if (idBinding != null) 
		{
			id = idBinding.getString();
		}
		if (id == null || "".equals(id)) 
		{
			id = name;
		}

		// 构建Select
		writer.begin("select");
		writer.attribute("name", name);
		writer.attribute("id", id);
		if (isMultiple()) 
		{
			writer.attribute("type", "select");
			writer.attribute("multiple", "multiple");
		} 
		else 
		{
			writer.attribute("type", "select-one");
		}
		if (isDisabled()) 
		{
			writer.attribute("disabled", "true");
		}

		// 附加参数
		renderInformalParameters(writer, cycle, new String[] { "name", "id" });
		// 拼接Option
		renderOptions(writer, cycle);

		// Closes the element only after informal parameters other than name and id have been
		// copied and renderOptions has written every option.
		writer.end("select");
	}
	
	/**
	 * 拼接Option
	 * @param writer
	 * @param cycle
	 */
	protected void renderOptions(IMarkupWriter writer, IRequestCycle cycle) 
	{
		Object source = getSource();
		String selectedValue = getValue();
		String defaultText = getDefaultText();
		// StringUtils.isBlank also catches whitespace-only text, which the null-or-empty check in
		// buildOptions would let through.
		if(StringUtils.isBlank(defaultText)){
			defaultText = DEFAULT_TEXT;
		}
		// The exclude text is split on commas into a set; a blank excludeField passes null,
		// meaning nothing is excluded.
		List<Map<String, String>> options = buildOptions(source, getTextField(), getValueField(), getTitleField(), defaultText, isAddDefault(), Tapestry.isBlank(getExcludeField()) ? null : new HashSet<String>(Arrays.asList(getExcludeField().split(","))));

		boolean canChangeValue = isChangeValue();

		for (Map<String, String> option : options) 
		{
			String value = option.get(DEFAULT_VALUE_FIELD);
			String text = option.get(DEFAULT_TEXT_FIELD);
			String title = option.get(DEFAULT_TITLE_FIELD);
			
			// A title is absent for the default entry and "null" for rows without a title field;
			// both cases use the option text instead.
			if (title == null || "".equals(title) || "null".equals(title)) 
			{
				title = text;
			}
			
			// A null or empty bound value selects nothing, so the default entry with value "" is
			// never marked selected.
			boolean isSelected = (selectedValue != null && !"".equals(selectedValue)) && selectedValue.equals(value);
			// In fixed-value mode (changeValue false), options before the match are skipped
			// entirely.
			if (canChangeValue || isSelected) 
			{
				writer.begin("option");
				writer.attribute("value", value);
				if (title != null && !"".equals(title)) 
				{
					writer.attribute("title", title);
				}
				if (isSelected) 
				{
					writer.attribute("selected", "true");
				}
				// print escapes the label as HTML text, unlike printRaw.
				writer.print(text);
				writer.end("option");
				// In fixed-value mode the loop stops at the first match, so one option is written.
				// If nothing matches, the select is left empty.
				if (!canChangeValue && isSelected) 
				{
					break;
				}
			}
		}
	}

}
