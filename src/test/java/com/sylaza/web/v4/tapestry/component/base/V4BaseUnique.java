package com.sylaza.web.v4.tapestry.component.base;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

import com.valvalio.web.BaseComponent;

/** Test component whose unique id is its name. */
public abstract class V4BaseUnique extends BaseComponent
{
	public abstract String getName();

	public String getUniqueId()
	{
		return getName();
	}

	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
	{
		writer.begin("span");
		writer.attribute("id", getName());
		writer.end();
	}
}
