package com.valvalio.web;

import com.valvalio.web.view.component.AbstractComponent;
import com.valvalio.web.view.component.ComponentWraperFactory;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * Form component base whose three render methods forward the begin, body and end wrapping to the
 * wrapper from ComponentWraperFactory, passing writer, cycle and type unchanged; each call asks
 * the factory again rather than holding one wrapper.
 */
public abstract class BaseFormComponent extends AbstractComponent
{
	public void renderBeginWrap(IMarkupWriter writer, IRequestCycle cycle, int type)
	{
		ComponentWraperFactory.getWraper().renderBeginWrap(writer,cycle,type);
	}
	
	public void renderBodyWrap(IMarkupWriter writer, IRequestCycle cycle, int type)
	{
		ComponentWraperFactory.getWraper().renderBodyWrap(writer,cycle,type);
	}
	
	public void  renderEndWrap(IMarkupWriter writer, IRequestCycle cycle, int type)
	{
		ComponentWraperFactory.getWraper().renderEndWrap(writer,cycle,type);
	}
	
}
