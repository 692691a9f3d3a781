package com.valvalio.web.view.component;

import com.valvalio.common.data.IVisit;
import com.valvalio.web.BaseContext;
import com.valvalio.web.view.VisitManager;
import com.valvalio.web.view.page.AbstractPage;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Logger;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.html.HTMLWriter;

/**
 * Base of the project's components that draw themselves in Java.
 */
public abstract class AbstractComponent extends org.apache.tapestry.AbstractComponent
{
	protected static final Logger log = Logger.getLogger(AbstractComponent.class);

	/**
	 * Subclasses write their markup themselves; this is a no-op they may call through super.
	 */
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
	{
	}

	/**
	 * Renders the body; the body of a part that the ajax service's partids names is also kept for the
	 * ajax reply.
	 */
	public void renderBody(IMarkupWriter writer, IRequestCycle cycle)
	{
		StringBuilder parts = ComponentSupport.namedPart(this, cycle);
		if (parts == null)
		{
			super.renderBody(writer, cycle);
			return;
		}
		CharArrayWriter buffer = new CharArrayWriter();
		IMarkupWriter partWriter = new HTMLWriter(new PrintWriter(buffer));
		cycle.setAttribute(ComponentSupport.PARTS + ".open", Boolean.TRUE);
		try
		{
			super.renderBody(partWriter, cycle);
		}
		finally
		{
			cycle.removeAttribute(ComponentSupport.PARTS + ".open");
		}
		partWriter.close();
		parts.append(buffer.toString());
		writer.printRaw(buffer.toString());
	}

	public AbstractPage getPage()
	{
		return (AbstractPage) super.getPage();
	}

	/**
	 * The id the client script is keyed on; null when the component has none.
	 */
	public String getUniqueId()
	{
		return null;
	}

	/**
	 * Runs before the unique id is read and checked.
	 */
	protected void beforeValidUniqueId()
	{
	}

	protected void prepareForRender(IRequestCycle cycle)
	{
		super.prepareForRender(cycle);
		beforeValidUniqueId();
		if (!cycle.isRewinding())
		{
			ComponentSupport.checkUniqueId(this, getPage(), getUniqueId());
		}
	}

	/**
	 * Like stock, but formal parameters read through getBinding (e.g. Redirect's class) are not
	 * written again.
	 */
	protected void renderInformalParameters(IMarkupWriter writer, IRequestCycle cycle)
	{
		ComponentSupport.renderInformalParameters(this, writer, null, cycle, null);
	}

	protected void renderInformalParameters(IMarkupWriter writer, IRequestCycle cycle, String[] excluded)
	{
		ComponentSupport.renderInformalParameters(this, writer, null, cycle, excluded);
	}

	protected void renderInformalParameters(StringBuilder sb, IRequestCycle cycle)
	{
		ComponentSupport.renderInformalParameters(this, null, sb, cycle, null);
	}

	public boolean isAjaxServiceReuqest(IRequestCycle cycle)
	{
		return ComponentSupport.isAjaxService(cycle);
	}

	public void includeScript(IMarkupWriter writer, String path, boolean frameworkRes, boolean outerRes)
	{
		ComponentSupport.includeScript(writer, getPage().getRequestCycle(), path, frameworkRes, outerRes);
	}

	public void addScriptContent(IMarkupWriter writer, String script)
	{
		ComponentSupport.addScriptContent(writer, script);
	}

	public String safePrint(String text)
	{
		return StringEscapeUtils.escapeHtml(text);
	}

	public BaseContext getContext()
	{
		return ComponentSupport.getContext(getPage(), getPage().getRequestCycle());
	}

	public IVisit getVisit()
	{
		return VisitManager.getVisit();
	}

	public String getComponentPath()
	{
		return getIdPath();
	}

	/**
	 * With false, the request is answered with the context's ajax data instead of markup.
	 */
	public void setRenderContent(boolean render)
	{
		getPage().getRequestCycle().setAttribute(ComponentSupport.RENDER_CONTENT, Boolean.valueOf(render));
	}
}
