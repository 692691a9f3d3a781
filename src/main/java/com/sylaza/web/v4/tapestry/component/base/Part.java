/*
 * Wraps a region of the template so it can be re-rendered on its own when listed in the request's
 * "partids" parameter. It resolves a required id, then picks one of three modes from partids. Mode
 * 1 writes the element tag with id and _comp_path, mode 2 writes only the body, and mode 3 wraps
 * the body in a __part_<id> tag. Nothing is written during a rewind, the body included.
 */
package com.sylaza.web.v4.tapestry.component.base;

import com.valvalio.web.BaseComponent;
import com.valvalio.web.BaseContext;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IPage;
import org.apache.tapestry.IRequestCycle;

/**
 * 用于进行PartRender的组件
 */

public abstract class Part extends BaseComponent {

	/**
	 * get element.
	 * @return
	 */
	public abstract String getElement();

	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {

		//component id.
		String id = null;
		// A non-empty id binding wins, otherwise the component id is used; ids starting with "$"
		// are rejected.
		IBinding idBinding = getBinding("id");
		if (idBinding != null) {
			id = idBinding.getString();
		}
		if (id == null || "".equals(id)) {
			id = this.getId();
		}

		if (id == null || "".equals(id) || id.startsWith("$")) {
			throw new ApplicationRuntimeException("Part:component id is required");
		}

		//context.
		BaseContext ctx = this.getContext();

		//render tag.
		//1:渲染标签与标签内容;2:只输出标签内容;3:输出__part_包裹标签与标签内容
		int renderTag = 1;

		//判断是否有此id的partId.
		String partids = ctx.getParameter("partids");
		if (partids != null && !"".equals(partids)) {

			// Dots and whitespace become commas so dotted paths are matched segment by segment.
			// E.g. partids "a.b,c" gives ",a,b,c," and id "b" matches, so the tag is skipped.
			if (("," + partids.replaceAll("[.\\s]", ",") + ",").indexOf("," + id + ",") > -1) {
				renderTag = 2;
			}

			//必选标签检测。
			String[] parts = partids.split(",");
			for (String partId : parts) {
				String[] ids = partId.split("\\.");
				// This check compares the last segment of a dotted entry with getId(), not with
				// the resolved id. Only the first such entry is used, because of the break.
				if (ids.length > 1 && ids[ids.length - 1].equals(this.getId())) {
					//如果是被嵌套的的内部的component,是不会渲染component标签的
					if (!(this.getContainer() instanceof IPage)) {
						renderTag = 3;
					}
					break;
				}
			}
		}

		if (!cycle.isRewinding()) {
			if (renderTag == 1) {
				writer.begin(this.getElement());

				//需要把id传递下去
				writer.attributeRaw("id", id);

				// _comp_path carries the component path to the client along with the id.
				writer.attributeRaw("_comp_path", this.getComponentPath());
				renderInformalParameters(writer, cycle, new String[]{"id"});
			} else if (renderTag == 3) {
				writer.begin("__part_" + id);
			}

			renderBody(writer, cycle);

			if (renderTag == 1) {
				writer.end();
			} else if (renderTag == 3) {
				writer.end();
			}
		}
	}
}
