/*
 * Renders a text input for date entry and the client script that drives it, skipping rewinds. The
 * date script and the event bindings are written inline for ajax requests and registered with the
 * page otherwise. Bound limits, limit names and description become attributes. Any of them turns
 * on date validation, which then requires a description. The format defaults from the time flag
 * and also converts the initial value before it is written.
 */
package com.sylaza.web.v4.tapestry.component.base;

import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseComponent;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * @description  自定义日期输入框
 */
public abstract class DateField extends BaseComponent {

	public abstract String getName();

	public abstract String getFormat();

	public abstract String getValue();

	public abstract String getMin();

	public abstract String getMax();

	public abstract String getMinName();

	public abstract String getMaxName();

	public abstract String getMinFormat();

	public abstract String getMaxFormat();

	public abstract String getDesc();

	public abstract boolean getTime();

	public abstract boolean isDisabled();

	public abstract boolean isReadonly();

	public abstract boolean isReadOnly();
	
	/**
	 * 渲染组件内容
	 */
	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		if (cycle.isRewinding())
			return;
		/* 判断是否为ajax请求 */
		boolean isAjax = isAjaxServiceReuqest(cycle);
		// Ajax responses get the script written with the output, while full renders register it
		// with the page instead.
		if (isAjax) {
			includeScript(writer, "v4/component/base/datefield/datefield.js", true, false);
		} else {
			getPage().addResAfterBodyBegin("v4/component/base/datefield/datefield.js", true, false);
		}
		String name = getName();
		String format = getFormat();
		String value = getValue();
		String min = getMin();
		String max = getMax();
		String minName = getMinName();
		String maxName = getMaxName();
		String minFormat = getMinFormat();
		String maxFormat = getMaxFormat();
		String desc = getDesc();
		boolean time = getTime();
		if (name == null) {
			throw new ApplicationRuntimeException(Tapestry.getMessage("DateField.name-is-null"), this, null, null);
		}
		String id = null;
		IBinding idBinding = getBinding("id");
		// A blank id binding counts as absent, so the id falls back to the name.
		if (idBinding != null && !Tapestry.isBlank(idBinding.getString()))
			id = idBinding.getString();
		if (id == null || "".equals(id)) {
			id = name;
		}
		// With no format bound, time=true gives "yyyy-MM-dd HH:mm:ss" and time=false gives
		// "yyyy-MM-dd".
		if (format == null || "".equals(format)) {
			if (time) {
				format = "yyyy-MM-dd HH:mm:ss";
			} else {
				format = "yyyy-MM-dd";
			}
		}
		writer.beginEmpty("input");
		writer.attributeRaw("type", "text");
		writer.attributeRaw("name", name);
		writer.attributeRaw("id", id);
		/**
		 * 参数校验和转化
		 */
		boolean isverify = false;
		// The min is converted with Utility.decodeTimestamp only when minFormat is given;
		// otherwise it is written as bound. A conversion failure is reported as an illegal min.
		if (StringUtils.isNotEmpty(min)) {
			// 按照参数定义格式转化
			if (StringUtils.isNotEmpty(minFormat)) {
				try {
					min = Utility.decodeTimestamp(minFormat, min);
				} catch (Exception e) {
					throw new ApplicationRuntimeException(Tapestry.getMessage("DateField.min-is-illegal"), this, null, null);
				}
			}
			writer.attributeRaw("min", min);
			isverify = true;
		}
		if (StringUtils.isNotEmpty(max)) {
			// 按照参数定义格式转化
			if (StringUtils.isNotEmpty(maxFormat)) {
				try {
					max = Utility.decodeTimestamp(maxFormat, max);
				} catch (Exception e) {
					throw new ApplicationRuntimeException(Tapestry.getMessage("DateField.max-is-illegal"), this, null, null);
				}
			}
			writer.attributeRaw("max", max);
			isverify = true;
		}
		// minName and maxName are written as given and, like min and max, turn on validation.
		if (StringUtils.isNotEmpty(minName)) {
			writer.attributeRaw("minName", minName);
			isverify = true;
		}
		if (StringUtils.isNotEmpty(maxName)) {
			writer.attributeRaw("maxName", maxName);
			isverify = true;
		}
		// 错误描述
		if (StringUtils.isNotEmpty(desc)) {
			writer.attributeRaw("desc", desc);
			isverify = true;
		}
		writer.attributeRaw("time", time + "");
		// Example: min bound with an empty desc makes isverify true, and the check throws
		// DateField.desc-is-null.
		if (isverify) {
			writer.attributeRaw("datatype", "date");
			if (StringUtils.isEmpty(desc)) {
				throw new ApplicationRuntimeException(Tapestry.getMessage("DateField.desc-is-null"), this, null, null);
			}
		}
		writer.attributeRaw("format", format);
		/* 追加minFormat和maxFormat */
		if (StringUtils.isNotEmpty(minFormat))
			writer.attributeRaw("minFormat", minFormat);
		if (StringUtils.isNotEmpty(maxFormat))
			writer.attributeRaw("maxFormat", maxFormat);
		if (isDisabled())
			writer.attributeRaw("disabled", "disabled");
		// Either spelling of the readonly flag adds readonly.
		if (isReadonly() || isReadOnly())
			writer.attributeRaw("readonly", "readonly");

		// Conversion uses the resolved format, so the default chosen above applies when none is
		// bound.
		if (value != null && !"".equals(value)) {
			// 按照参数定义格式转化
			try {
				value = Utility.decodeTimestamp(format, value);
			} catch (Exception e) {
				throw new ApplicationRuntimeException(Tapestry.getMessage("DateField.value-is-illegal"), this, null, null);
			}
			writer.attribute("value", value);
		}
		// datatype is excluded so informal parameters cannot override the validation marker.
		renderInformalParameters(writer, cycle, new String[] { "name", "id", "datatype" });
		StringBuilder script = new StringBuilder();
		script.append("Wade(\"#" + id + "\").bind(\"click\", Wade.datefield.events.onInputClick);");
		script.append("\r\nWade(\"#" + id + "\").bind(\"keydown\", Wade.datefield.events.onInputKeyDown);");
		script.append("\r\nWade(\"#" + id + "\").bind(\"change\", Wade.datefield.events.onInputChange);");
		script.append("\n");
		// For ajax the script also calls Wade.datefield.init() and is written inline. Otherwise it
		// is wrapped in a ready callback and registered under the key id + "_init".
		if (isAjax) {
			script.append("Wade.datefield.init();\n");
			addScriptContent(writer, script.toString());
		} else {
			getPage().addScriptBeforeBodyEnd(id + "_init", "Wade(function(){\r\n" + script.toString() + "});");
		}
	}
}
