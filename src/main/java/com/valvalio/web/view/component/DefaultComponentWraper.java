/*
 * Empty implementation of all three wrapper hooks, so controls render with no added markup;
 * ComponentWraperFactory falls back to it.
 */
package com.valvalio.web.view.component;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * Writes no decoration: controls render unchanged.
 */
public class DefaultComponentWraper implements IComponentWraper
{
	public void renderBeginWrap(IMarkupWriter writer, IRequestCycle cycle, int type)
	{
	}

	public void renderBodyWrap(IMarkupWriter writer, IRequestCycle cycle, int type)
	{
	}

	public void renderEndWrap(IMarkupWriter writer, IRequestCycle cycle, int type)
	{
	}
}
