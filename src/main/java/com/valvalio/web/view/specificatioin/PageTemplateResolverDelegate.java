/*
 * Implements Tapestry's ITemplateSourceDelegate with a findTemplate that returns null for every
 * cycle, component and locale, so this delegate never supplies a template.
 */
package com.valvalio.web.view.specificatioin;

import java.util.Locale;

import org.apache.tapestry.IComponent;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.engine.ITemplateSourceDelegate;
import org.apache.tapestry.parse.ComponentTemplate;

/**
 * <p>
 * Tapestry page template resolver<br>
 * </p>
 */
public class PageTemplateResolverDelegate implements ITemplateSourceDelegate {

	public ComponentTemplate findTemplate(IRequestCycle cycle, IComponent component, Locale locale) {
		return null;
	}

}
