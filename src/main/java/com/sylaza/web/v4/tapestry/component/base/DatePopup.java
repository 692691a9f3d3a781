/*
 * Renders a text input that opens a date picker, skipping rewinds and failing when no name is
 * bound. It runs the same checks as the date field. Each limit is optionally converted by its own
 * format. Any limit, limit name or description turns on date validation, which then requires a
 * description. The value is converted with the resolved format. Most attributes go through
 * attribute, so the writer escapes them. No script file is included. The click and keydown
 * bindings are written inline for ajax requests or registered with the page under the id.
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
 * @description  日期选择组件:点击弹出日期选择框及输入框,可供用户选择
 */
public abstract class DatePopup extends BaseComponent {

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

	/**
	 * 渲染组件内容
	 */
	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		if (cycle.isRewinding())
			return;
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
			throw new ApplicationRuntimeException(Tapestry.getMessage("DatePopup.name-is-null"), this, null, null);
		}
		// The default format follows time: "yyyy-MM-dd HH:mm:ss" when true, "yyyy-MM-dd"
		// otherwise.
		if (format == null || "".equals(format)) {
			if (time) {
				format = "yyyy-MM-dd HH:mm:ss";
			} else {
				format = "yyyy-MM-dd";
			}
		}
		String id = null;
		IBinding idBinding = getBinding("id");
		if (idBinding != null && !Tapestry.isBlank(idBinding.getString()))
			id = idBinding.getString();
		if (id == null || "".equals(id)) {
			id = name;
		}
		writer.beginEmpty("input");
		writer.attribute("type", "text");
		writer.attribute("name", name);
		writer.attribute("id", id);
		writer.attribute("format", format);
		// readonly is always written, and it is excluded from informal parameters below so a
		// binding cannot remove it.
		writer.attribute("readonly", "readonly");

		/**
		 * 参数校验和转化
		 */
		boolean isverify = false;
		if (StringUtils.isNotEmpty(min)) {
			// 按照参数定义格式转化
			if (StringUtils.isNotEmpty(minFormat)) {
				try {
					min = Utility.decodeTimestamp(minFormat, min);
				} catch (Exception e) {
					throw new ApplicationRuntimeException(Tapestry.getMessage("DatePopup.min-is-illegal"), this, null, null);
				}
			}
			writer.attribute("min", min);
			isverify = true;
		}
		if (StringUtils.isNotEmpty(max)) {
			// 按照参数定义格式转化
			if (StringUtils.isNotEmpty(maxFormat)) {
				try {
					max = Utility.decodeTimestamp(maxFormat, max);
				} catch (Exception e) {
					throw new ApplicationRuntimeException(Tapestry.getMessage("DatePopup.max-is-illegal"), this, null, null);
				}
			}
			writer.attribute("max", max);
			isverify = true;
		}
		// minName or maxName alone also turns on validation.
		if (StringUtils.isNotEmpty(minName)) {
			writer.attribute("minName", minName);
			isverify = true;
		}
		if (StringUtils.isNotEmpty(maxName)) {
			writer.attribute("maxName", maxName);
			isverify = true;
		}
		// 年月或时间来源格式:
		if (StringUtils.isNotEmpty(minFormat))
			writer.attributeRaw("minFormat", minFormat);
		if (StringUtils.isNotEmpty(maxFormat))
			writer.attributeRaw("maxFormat", maxFormat);
		// 错误描述
		if (StringUtils.isNotEmpty(desc)) {
			writer.attribute("desc", desc);
			isverify = true;
		}
		writer.attribute("time", time + "");
		// Example: only maxName bound with an empty desc makes isverify true and throws
		// DatePopup.desc-is-null.
		if (isverify) {
			writer.attribute("datatype", "date");
			if (StringUtils.isEmpty(desc)) {
				throw new ApplicationRuntimeException(Tapestry.getMessage("DatePopup.desc-is-null"), this, null, null);
			}
		}

		// A failed conversion is reported as an illegal value instead of passing the raw exception
		// through.
		if (value != null && !"".equals(value)) {
			// 按照参数定义格式转化
			try {
				value = Utility.decodeTimestamp(format, value);
			} catch (Exception e) {
				throw new ApplicationRuntimeException(Tapestry.getMessage("DatePopup.value-is-illegal"), this, null, null);
			}
			writer.attribute("value", value);
		}
		renderInformalParameters(writer, cycle, new String[] { "name", "id", "datatype", "readonly" });

		StringBuilder selectStatement = new StringBuilder();
		selectStatement.append("Wade(\"#" + id + "\").bind(\"click\", Wade.datePickerClickEvent);");
		selectStatement.append("\nWade(\"#" + id + "\").bind(\"keydown\", Wade.datePickerKeyEvent);");

		// The page script key is the id alone, unlike the date field's id + "_init".
		if (isAjaxServiceReuqest(cycle)) {
			addScriptContent(writer, selectStatement.toString());
		} else {
			getPage().addScriptBeforeBodyEnd(id, selectStatement.toString());
		}
	}
}
