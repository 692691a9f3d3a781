/*
 * Renders a single input element of type hidden or text, and renders nothing on a rewind. The name
 * is required, and the id comes from a non-empty id binding or else the name. A blank value is
 * left out, disabled overrides readonly, and editable fields can get an Enter-key handler.
 */
package com.sylaza.web.v4.tapestry.component.base;

import com.valvalio.web.BaseComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

public abstract class TextField extends BaseComponent 
{
	/**
	 * 名称
	 * 
	 * @return 名称
	 */
	public abstract String getName();
	
	/**
	 * 类型
	 * 
	 * @return 类型
	 */
	public abstract String getType();
	
	/**
	 * 值
	 * 
	 * @return 文本值
	 */
	public abstract String getValue();
	/**
	 * 是否禁用
	 * 
	 * @return 是否禁用
	 */
	public abstract boolean isDisabled();
	
	/**
	 * 是否只读
	 * 
	 * @return 是否只读
	 */
	public abstract boolean isReadonly();
	
	/**
	 * 
	* @Description: 按下回车控件触发方法 如onClick
	 */
	public abstract String getEnterAction();
	
	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) 
	{
		if (cycle.isRewinding())
		{ 
			return; 
		}
		
		String name = getName();
		String value = getValue();
		if (name == null) 
		{
			throw new ApplicationRuntimeException(Tapestry.getMessage("TextField.name-is-null"), this, null, null);
		}

		String id = null;
		IBinding idBinding = getBinding("id");
		if (idBinding != null) 
		{
			id = idBinding.getString();
		}
		if (id == null || "".equals(id)) 
		{
			id = name;
		}

		writer.beginEmpty("input");
		// Only the exact type "hidden" is kept; any other or blank type renders as "text".
		writer.attributeRaw("type", ((!Tapestry.isBlank(getType()) && "hidden".equals(getType())) ? "hidden" : "text"));
		writer.attribute("name", name);
		writer.attribute("id", id);
		
		// A whitespace-only value omits the attribute, while a non-blank value is written
		// untrimmed.
		if(value != null && !"".equals(value.trim()))
		{
			writer.attribute("value", value);
		}

		boolean disabled = isDisabled();
        boolean readonly = isReadonly();
        if (disabled) 
        {
            writer.attributeRaw("disabled", "true");
        } 
        else if (readonly) 
        {
            writer.attributeRaw("readonly", "readonly");
        }
        String enterAction = getEnterAction();
        // The Enter handler is attached only to fields that are neither disabled nor readonly. On
        // key code 13 it runs the enterAction script text as given, then stops the event and
        // returns false.
        if(!disabled && !readonly && enterAction != null)
        {
        	writer.attributeRaw("onkeypress", "var e=Wade.event.fix(event);if(e.which==13){" + enterAction + " ; e.stop();return false;}");
        }

		// 附加参数
		renderInformalParameters(writer, cycle, new String[] { "name", "value", "type", "id" });
	}
}
