/*
 * Renders only a raw checkbox input with the fixed class "e_checkbox", skipping rewinds and
 * failing when no name is bound. Unlike the other components here, the id is not defaulted to the
 * name. It is written only when the binding gives a non-empty string.
 */
package com.sylaza.web.v4.tapestry.component.base;

import com.valvalio.web.BaseComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * @description  多选框组件:只是渲染复选框原始标签
 */
public abstract class Checkbox extends BaseComponent {

	public abstract String getName();

	public abstract String getValue();

	public abstract boolean isChecked();

	public abstract boolean isDisabled();

	/**
	 * 渲染组件内容
	 */
	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		if (cycle.isRewinding())
			return;
		String name = getName();
		if (name == null) {
			throw new ApplicationRuntimeException(Tapestry.getMessage("Checkbox.name-is-null"), this, null, null);
		}
		String value = getValue();
		boolean checked = isChecked();
		boolean disabled = isDisabled();
		String id = null;
		IBinding idBinding = getBinding("id");
		if (idBinding != null)
			id = idBinding.getString();
		writer.beginEmpty("input");
		writer.attributeRaw("name", name);
		if (id != null && !"".equals(id))
			writer.attributeRaw("id", id);
		writer.attributeRaw("type", "checkbox");
		writer.attributeRaw("class", "e_checkbox");
		// The value goes through attribute rather than attributeRaw, so the writer escapes it;
		// null or "" leaves it out.
		if (value != null && !"".equals(value))
			writer.attribute("value", value);
		if (checked)
			writer.attributeRaw("checked", "checked");
		if (disabled)
			writer.attributeRaw("disabled", "disabled");
		// Informal name and checked are dropped because both are decided above.
		renderInformalParameters(writer, cycle, new String[] { "name", "checked" });
	}
}
