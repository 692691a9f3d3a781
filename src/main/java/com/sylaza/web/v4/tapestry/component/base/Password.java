/*
 * Renders a password input from the bound name, value and disabled flag. The id falls back to the
 * name when no non-empty id is bound. A value that equals "" is left out, and the type, disabled,
 * name and value attributes are fixed by this code rather than taken from informal parameters.
 */
package com.sylaza.web.v4.tapestry.component.base;

import com.valvalio.web.BaseComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * 密码框组件类
 *
 */
public abstract class Password extends BaseComponent {

	/**
	 * 获取密码框的value值
	 *
	 * @return
	 */
	public abstract String getValue();

	/**
	 * 获取密码框的name值
	 *
	 * @return
	 */
	public abstract String getName();

	/**
	 * 获取密码框是否设置为只读
	 *
	 * @return
	 */
	public abstract boolean isDisabled();

	/*
	 * (non-Javadoc)
	 *
	 * @see com.valvalio.web.BaseComponent#renderComponent(org.apache.tapestry.IMarkupWriter,
	 *      org.apache.tapestry.IRequestCycle)
	 */
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		// Rewinds write nothing.
		if(cycle.isRewinding()){
			return;
		}
		String name = getName();
		if (name == null) {
			throw new ApplicationRuntimeException(Tapestry.getMessage("Password.name-is-null"), this, null, null);
		}
		String id = null;
		IBinding idBinding = getBinding("id");
		if (idBinding != null) {
			id = idBinding.getString();
		}
		if ((id == null) || "".equals(id)) {
			id = name;
		}
		writer.beginEmpty("input");
		writer.attribute("name", name);
		writer.attribute("id", id);
		// The value attribute is only written when the value is not "".
		if (!"".equals(getValue())) {
			writer.attribute("value", getValue());
		}
		writer.attributeRaw("type", "password");
		if (isDisabled()) {
			writer.attributeRaw("disabled", "true");
		}
		// These four names are excluded so informal parameters cannot write them again.
		this.renderInformalParameters(writer, cycle, new String[]{"name",
				"value", "type", "disabled"});
	}

}
