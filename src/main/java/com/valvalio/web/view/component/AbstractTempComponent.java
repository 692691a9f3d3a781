/*
 * Renders a component's template after an overridable hook. Outside a rewind, the informal
 * bindings are first gathered as escaped name="value" text and handed, with the writer and cycle,
 * to renderComponent(StringBuilder, ...). That hook may call setRenderContent(false) so the
 * template is skipped. cleanupAfterRender sets the flag back to true for the next render.
 * prepareForRender registers the unique id on the page, and the other methods hand scripts,
 * context and ajax checks to ComponentSupport.
 */
package com.valvalio.web.view.component;

import com.valvalio.common.data.IVisit;
import com.valvalio.web.BaseContext;
import com.valvalio.web.view.VisitManager;
import com.valvalio.web.view.page.AbstractPage;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.BaseComponent;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * Base of the project's components that render a template.
 */
public abstract class AbstractTempComponent extends BaseComponent
{
	/**
	 * Lasts only for the current render: cleanupAfterRender restores true.
	 */
	private boolean renderContent = true;

	/**
	 * Hook run before the template; the builder holds the informal parameters as name="value" text.
	 */
	public void renderComponent(StringBuilder informalParametersBuilder, IMarkupWriter writer, IRequestCycle cycle)
			throws Exception
	{
	}

	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
	{
		if (!cycle.isRewinding())
		{
			StringBuilder sb = new StringBuilder();
			// A null writer makes ComponentSupport append to sb instead, skipping formal, reserved
			// and null-valued bindings.
			ComponentSupport.renderInformalParameters(this, null, sb, cycle, null);
			try
			{
				// Runs before the flag test below, so a setRenderContent(false) call inside the
				// hook takes effect on this same render.
				renderComponent(sb, writer, cycle);
			}
			catch (ApplicationRuntimeException e)
			{
				throw e;
			}
			catch (Exception e)
			{
				// Checked exceptions and other runtime exceptions are wrapped with this component
				// as the location, keeping message and cause; framework exceptions pass through
				// unchanged.
				throw new ApplicationRuntimeException(e.getMessage(), this, null, e);
			}
		}
		if (renderContent)
		{
			super.renderComponent(writer, cycle);
		}
	}

	protected void cleanupAfterRender(IRequestCycle cycle)
	{
		super.cleanupAfterRender(cycle);
		renderContent = true;
	}

	public AbstractPage getPage()
	{
		return (AbstractPage) super.getPage();
	}

	public String getUniqueId()
	{
		return null;
	}

	protected void prepareForRender(IRequestCycle cycle)
	{
		super.prepareForRender(cycle);
		if (!cycle.isRewinding())
		{
			// A false result from the page's registration throws an ApplicationRuntimeException
			// naming the id and the extended id.
			ComponentSupport.checkUniqueId(this, getPage(), getUniqueId());
		}
	}

	protected void renderInformalParameters(IMarkupWriter writer, IRequestCycle cycle, String[] excluded)
	{
		ComponentSupport.renderInformalParameters(this, writer, null, cycle, excluded);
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

	public BaseContext getContext()
	{
		return ComponentSupport.getContext(getPage(), getPage().getRequestCycle());
	}

	public IVisit getVisit()
	{
		return VisitManager.getVisit();
	}

	/**
	 * With false, the template is skipped and the request is answered with the context's ajax data.
	 */
	public void setRenderContent(boolean render)
	{
		renderContent = render;
		getPage().getRequestCycle().setAttribute(ComponentSupport.RENDER_CONTENT, Boolean.valueOf(render));
	}
}
