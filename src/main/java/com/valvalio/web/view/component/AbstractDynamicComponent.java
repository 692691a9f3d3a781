package com.valvalio.web.view.component;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.BaseComponent;
import org.apache.tapestry.BaseComponentTemplateLoader;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.engine.IPageLoader;
import org.apache.tapestry.engine.TemplateParserDelegateImpl;
import org.apache.tapestry.event.PageDetachListener;
import org.apache.tapestry.event.PageRenderListener;
import org.apache.tapestry.event.PageValidateListener;
import org.apache.tapestry.parse.ComponentTemplate;
import org.apache.tapestry.parse.TemplateParseException;
import org.apache.tapestry.parse.TemplateParser;
import org.apache.tapestry.parse.TemplateToken;
import org.apache.tapestry.spec.IComponentSpecification;

/**
 * Base of the components whose Tapestry template is the string from {@link #getTemplate()}, read once when the
 * page is loaded, instead of a template file.
 */
public abstract class AbstractDynamicComponent extends BaseComponent
{
	/**
	 * @return the template markup (Tapestry template syntax)
	 */
	protected abstract String getTemplate();

	/**
	 * Parses {@link #getTemplate()} and loads its components, then does what AbstractComponent.finishLoad does
	 * (the stock BaseComponent would look for a template file).
	 */
	public void finishLoad(IRequestCycle cycle, IPageLoader loader, IComponentSpecification specification)
	{
		char[] data = getTemplate().toCharArray();
		TemplateToken[] tokens;
		try
		{
			tokens = new TemplateParser().parse(data, new TemplateParserDelegateImpl(this, cycle),
					specification.getSpecificationLocation());
		}
		catch (TemplateParseException e)
		{
			throw new ApplicationRuntimeException(e.getMessage(), this, e.getLocation(), e);
		}
		new BaseComponentTemplateLoader(cycle, loader, this, new ComponentTemplate(data, tokens),
				loader.getEngine().getPageSource()).process();

		if (this instanceof PageDetachListener)
		{
			getPage().addPageDetachListener((PageDetachListener) this);
		}
		if (this instanceof PageRenderListener)
		{
			getPage().addPageRenderListener((PageRenderListener) this);
		}
		if (this instanceof PageValidateListener)
		{
			getPage().addPageValidateListener((PageValidateListener) this);
		}
		finishLoad();
	}
}
