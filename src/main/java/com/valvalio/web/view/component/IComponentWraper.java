/*
 * Markup written around a control at its start, body and end, each given the writer, the cycle and
 * an int type.
 */
package com.valvalio.web.view.component;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * Decoration written around form controls.
 */
public interface IComponentWraper
{
	void renderBeginWrap(IMarkupWriter writer, IRequestCycle cycle, int type);

	void renderBodyWrap(IMarkupWriter writer, IRequestCycle cycle, int type);

	void renderEndWrap(IMarkupWriter writer, IRequestCycle cycle, int type);
}
