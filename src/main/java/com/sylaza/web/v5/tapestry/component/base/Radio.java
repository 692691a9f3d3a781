/*
 * Writes a single radio input element from its name, value, checked and disabled parameters, with
 * no script and no body.
 */
package com.sylaza.web.v5.tapestry.component.base;

import com.valvalio.web.BaseComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * 单选框组件<br>
 * 
 *
 */
public abstract class Radio extends BaseComponent {
	
	/**
	 * 名称
	 * 
	 */
	public abstract String getName();
	
	/**
	 * 选择值
	 * 
	 */
	public abstract String getValue();
	
	/**
	 * 是否不可用
	 * 
	 */
	public abstract boolean isDisabled();
	
	/**
	 * 是否选中
	 * 
	 */
	public abstract boolean isChecked();
	
	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		// Nothing is written while the request cycle is rewinding.
		if (cycle.isRewinding()) {
			return;
		}
		
		String name = getName();
		// A null name stops rendering with an error; a blank value or id is just left off the
		// element.
		if(name == null) {
			throw new ApplicationRuntimeException(Tapestry.getMessage("Radio.name-is-null"), this, null, null);
		}
		
		String value = getValue();
		
		boolean checked = isChecked();
		
		boolean disabled = isDisabled();
		
		String id = null;
		// The id comes from an optional "id" binding, so an id attribute appears only when one is
		// bound with non-blank text.
		IBinding idBinding = getBinding("id");
		
		if(idBinding != null) {
			id = idBinding.getString();
		}
		
		writer.beginEmpty("input");
		writer.attribute("name", name);
		
		if(id != null && !"".equals(id.trim())) {
			writer.attribute("id", id);
		}
		
		writer.attribute("type", "radio");
		// A class given as an informal parameter follows e_radio in the one class attribute.
		IBinding classBinding = getBinding("class");
		writer.attribute("class", classBinding == null || classBinding.getString() == null ? "e_radio" : "e_radio " + classBinding.getString());
		
		if(value != null && !"".equals(value.trim())) {
			writer.attribute("value", value);
		}
		
		// checked and disabled are written as attributes only when they are true.
		if(checked) {
			writer.attribute("checked", "checked");
		}
		
		if(disabled) {
			writer.attribute("disabled", "disabled");
		}
		
		// Informal parameters other than name, checked, id and class are copied onto the input.
		renderInformalParameters(writer, cycle, new String[]{"name", "checked", "id", "class"});
	}
	
}
