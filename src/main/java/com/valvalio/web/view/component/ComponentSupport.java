package com.valvalio.web.view.component;

import com.sylaza.web.v5.tapestry.component.base.AjaxService;
import com.valvalio.web.BaseContext;
import com.valvalio.web.util.BaseUtil;
import com.valvalio.web.view.page.AbstractPage;
import com.valvalio.web.view.page.ProtectedPage;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IAsset;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IComponent;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IPage;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;
import org.apache.tapestry.request.RequestContext;
import org.apache.tapestry.spec.IComponentSpecification;

/**
 * The work shared by the project's component base classes.
 */
final class ComponentSupport
{
	/** Request cycle attribute set when a component answers with the context's ajax data. */
	static final String RENDER_CONTENT = "com.valvalio.web.renderContent";

	/** Request attribute: the markup of the parts that partids names, kept by the ajax service. */
	static final String PARTS = "com.valvalio.web.parts";

	private static final String INCLUDED_SCRIPTS = "com.valvalio.web.includedScripts";

	private ComponentSupport()
	{
	}

	static boolean isAjaxService(IRequestCycle cycle)
	{
		return AjaxService.SERVICE_NAME.equals(cycle.getService().getName());
	}

	@SuppressWarnings("unchecked")
	static void includeScript(IMarkupWriter writer, IRequestCycle cycle, String path, boolean frameworkRes, boolean outerRes)
	{
		String src = BaseUtil.combineResourceFilePath(path, frameworkRes, outerRes);
		// Kept parts count only the scripts written into them, not those left outside them.
		String key = cycle.getAttribute(PARTS + ".open") != null ? INCLUDED_SCRIPTS + ".part" : INCLUDED_SCRIPTS;
		Set<String> included = (Set<String>) cycle.getAttribute(key);
		if (included == null)
		{
			included = new HashSet<String>();
			cycle.setAttribute(key, included);
		}
		if (src == null || !included.add(src))
		{
			return;
		}
		writer.begin("script");
		writer.attribute("type", "text/javascript");
		writer.attribute("src", src);
		writer.end();
		writer.println();
	}

	static void addScriptContent(IMarkupWriter writer, String script)
	{
		writer.begin("script");
		writer.attribute("type", "text/javascript");
		writer.printRaw("\n//<![CDATA[\n");
		writer.printRaw(script);
		writer.printRaw("\n//]]>\n");
		writer.end();
		writer.println();
	}

	/**
	 * Under the ajax service with partids: the buffer that keeps the body of this component when an
	 * entry names it (its id binding, or else its id, is the entry's last dot-separated segment) and
	 * no enclosing part is being kept already; otherwise null.
	 */
	static StringBuilder namedPart(IComponent component, IRequestCycle cycle)
	{
		StringBuilder parts = (StringBuilder) cycle.getRequestContext().getRequest().getAttribute(PARTS);
		if (parts == null || cycle.getAttribute(PARTS + ".open") != null)
		{
			return null;
		}
		IBinding binding = component.getBinding("id");
		String id = binding != null && !Tapestry.isBlank(binding.getString()) ? binding.getString() : component.getId();
		for (String partId : cycle.getRequestContext().getParameter("partids").split(","))
		{
			String[] ids = partId.trim().split("\\.");
			if (ids[ids.length - 1].equals(id))
			{
				return parts;
			}
		}
		return null;
	}

	static BaseContext getContext(IPage page, IRequestCycle cycle)
	{
		if (page instanceof ProtectedPage)
		{
			return ((ProtectedPage) page).getContext();
		}
		RequestContext context = cycle.getRequestContext();
		return new BaseContext(context.getRequest(), context.getResponse());
	}

	/**
	 * Registers the component's unique id on its page; a repeated id is an error.
	 */
	static void checkUniqueId(IComponent component, AbstractPage page, String uniqueId)
	{
		if (!page.registerComponentUniqueId(uniqueId))
		{
			throw new ApplicationRuntimeException(Tapestry.format("AbstractComponent.unique-id-repeated",
					uniqueId, component.getExtendedId()), component, null, null);
		}
	}

	/**
	 * Writes each informal binding as an attribute (to the writer) or as name="value" text (to the
	 * builder), skipping formal and reserved names, null values and the names in excluded.
	 */
	static void renderInformalParameters(IComponent component, IMarkupWriter writer, StringBuilder sb,
			IRequestCycle cycle, String[] excluded)
	{
		IComponentSpecification spec = component.getSpecification();
		for (Iterator<?> it = component.getBindingNames().iterator(); it.hasNext();)
		{
			String name = (String) it.next();
			if (spec.getParameter(name) != null || spec.isReservedParameterName(name) || isExcluded(name, excluded))
			{
				continue;
			}
			IBinding binding = component.getBinding(name);
			Object value = binding.getObject();
			if (value == null)
			{
				continue;
			}
			String text = value instanceof IAsset ? ((IAsset) value).buildURL(cycle) : value.toString();
			if (writer != null)
			{
				writer.attribute(name, text);
			}
			else
			{
				sb.append(name).append("=\"").append(StringEscapeUtils.escapeHtml(text)).append("\" ");
			}
		}
	}

	private static boolean isExcluded(String name, String[] excluded)
	{
		if (excluded != null)
		{
			for (String ex : excluded)
			{
				if (name.equalsIgnoreCase(ex))
				{
					return true;
				}
			}
		}
		return false;
	}
}
