/*
 * Test component that builds its model tree in code: a div Tag holding two field Tags. Each field
 * copies the V5BaseField template, fills label, value and tip through ModelRender, and keeps the
 * result as the begin text of a Tag whose end is null.
 */
package com.sylaza.web.v5.tapestry.component.dynamic;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;

/** Test component: a form div holding two fields built from a classpath template. */
public abstract class V5BaseModel extends DynamicModel
{
	static final String FIELD = "com/sylaza/web/v5/tapestry/component/dynamic/V5BaseField.html";

	protected ModelItem getModelRoot()
	{
		ModelItem form = new Tag("<div class=\"form\">", "</div>");
		// A null tip leaves the title placeholder empty, which the dynamic test sees as a bare
		// label tag.
		form.addChild(field("Name", "ognl:userName", null));
		form.addChild(field("Code", "C1", "Code tip"));
		return form;
	}

	private static ModelItem field(String label, String value, String tip)
	{
		IData data = new DataMap();
		data.put("label", label);
		data.put("value", value);
		data.put("tip", tip);
		// renderModel rewrites the buffer it is given in place, so each field gets its own
		// StringBuilder copied from the cached template.
		StringBuilder html = new StringBuilder(ECLTemplate.getTemplate(FIELD));
		ModelRender.renderModel("V5BaseField", html, data);
		return new Tag(html, null);
	}

	/**
	 * A Tag returns exactly the texts it was built with; for the fields the end is null.
	 */
	static class Tag extends ModelItem
	{
		private final CharSequence begin;
		private final CharSequence end;

		Tag(CharSequence begin, CharSequence end)
		{
			this.begin = begin;
			this.end = end;
		}

		protected CharSequence begin()
		{
			return begin;
		}

		protected CharSequence end()
		{
			return end;
		}
	}
}
