/*
 * Renders a single radio input with a fixed "e_radio" class. The name is required, and a missing
 * name throws. The id and value attributes are written only when non-empty, and checked and
 * disabled only when true. Unlike Password, there is no fallback of the id to the name, so an
 * unbound id yields an input with no id.
 */
package com.sylaza.web.v4.tapestry.component.base;

import com.valvalio.web.BaseComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * radio按钮
 *
 */
public abstract class Radio extends BaseComponent {

	/**
	 * 获取name属性
	 *
	 * @return
	 */
	public abstract String getName();

	/**
	 * 获取value属性
	 *
	 * @return
	 */
	public abstract String getValue();

	/**
	 * 获取是否设置为只读
	 *
	 * @return
	 */
	public abstract boolean isDisabled();

	/**
	 * 获取是否选中
	 *
	 * @return
	 */
	public abstract boolean isChecked();

	/**
	 * 重写BaseComponent:renderComponent
	 */
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		if(cycle.isRewinding()){
			return;
		}
		String name = getName();
		if (name == null) {
			throw new ApplicationRuntimeException(Tapestry.getMessage("Radio.name-is-null"), this, null, null);
		}

		//正常情况下必须要有value值，不然没有意义。
		String value = this.getValue();
		// All bound values are read before writing starts.
		boolean checked = this.isChecked();
		boolean disabled = this.isDisabled();

		String id = null;
		IBinding idBinding = getBinding("id");
		if (idBinding != null) {
			id = idBinding.getString();
		}

		writer.beginEmpty("input");
		writer.attribute("name", name);

		//id
		if (id != null && !"".equals(id)) {
			writer.attribute("id", id);
		}
		writer.attribute("type", "radio");
		writer.attribute("class", "e_radio");

		//value
		if (value != null && !"".equals(value)) {
			writer.attribute("value", value);
		}

		if (checked) {
			writer.attribute("checked", "checked");
		}

		if (disabled) {
			writer.attribute("disabled", "disabled");
		}

		// name, checked and id are excluded from informal parameters; value, type, class and
		// disabled are not on this list.
		this.renderInformalParameters(writer, cycle, new String[]{"name", "checked", "id"});
	}
}
