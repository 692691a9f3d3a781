/*
 * Renders a textarea form field whose body is the bound value, and renders nothing on a rewind.
 * The name is required, and the id comes from a non-empty id binding or else falls back to the
 * name.
 */
package com.sylaza.web.v4.tapestry.component.base;

import com.valvalio.web.BaseComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

public abstract class TextArea extends BaseComponent {
	
	/**
	 * 名称
	 * 
	 * @return 名称
	 */
	public abstract String getName();
	
	/**
	 * 值
	 * 
	 * @return 文本值
	 */
	public abstract String getValue();
	
	/**
	 * 是否无效
	 * 
	 * @return 是否无效
	 */
	public abstract boolean isDisabled();
	
	/**
	 * 是否只读
	 * 
	 * @return 是否只读
	 */
	public abstract boolean isReadonly();
	
	/**
	 * 是否原值
	 * 
	 * @return 是否原值
	 */
	public abstract boolean isRaw();

	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) 
	{
		if (cycle.isRewinding()) 
		{
			return;
		}

		String name = getName();
		if (name == null) 
		{
			// Rendering fails without a name, since the name is the submitted field name and the
			// fallback id.
			throw new ApplicationRuntimeException(Tapestry.getMessage("TextArea.name-is-null"), this, null, null);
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

		writer.begin("textarea");
		writer.attribute("name", name);
		writer.attribute("id", id);

		// Disabled takes precedence; readonly is written only when the field is not disabled, so
		// the two never appear together.
		if (isDisabled()) 
		{
			writer.attributeRaw("disabled", "true");
		} 
		else if (isReadonly()) 
		{
			writer.attributeRaw("readonly", "readonly");
		}

		// 附加参数
		renderInformalParameters(writer, cycle, new String[] { "name", "id" });

		// Raw mode emits the value unescaped, so any markup in it reaches the page as is;
		// otherwise print escapes it as text.
		if (isRaw()) 
		{
			writer.printRaw(getValue());
		} 
		else 
		{
			writer.print(getValue());
		}
		writer.end("textarea");
	}	
}
