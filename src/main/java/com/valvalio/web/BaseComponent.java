/*
 * Component base whose getComponentWrap hands subclasses the wrapper supplied by
 * ComponentWraperFactory on each call.
 */
package com.valvalio.web;

import com.valvalio.web.view.component.AbstractComponent;
import com.valvalio.web.view.component.ComponentWraperFactory;
import com.valvalio.web.view.component.IComponentWraper;

public abstract class BaseComponent extends AbstractComponent
{
	public IComponentWraper getComponentWrap()
	{
		return ComponentWraperFactory.getWraper();
	}
}
