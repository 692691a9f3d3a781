/*
 * Renders a button element on the render pass only, skipping rewinds, and fails when no name is
 * bound. Bound parameters become a query-style string in a "parameters" attribute. The id falls
 * back to the name. The optional icon and the body go inside the button, between wrap calls
 * inherited from the base class. A disabled button is marked by client script added after the
 * closing wrap and addressed by the resolved id.
 */
package com.sylaza.web.v4.tapestry.component.base;

import com.valvalio.web.BaseFormComponent;
import com.valvalio.web.util.BaseUtil;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * @description  按钮组件
 */
public abstract class Button extends BaseFormComponent {

	public abstract String getValue();

	public abstract String getName();

	/**
	 * ico类型
	 * @return
	 */
	public abstract String getIco();

	/**
	 * 请求参数
	 * @return
	 */
	public abstract Object getParameters();

	/**
	 * 请求参数keys
	 * @return
	 */
	public abstract Object getKeys();

	/**
	 * 是否禁用
	 * @return
	 */
	public abstract boolean isDisabled();

	/**
	 * 渲染组件内容
	 */
	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		if (cycle.isRewinding())
			return;
		String name = getName();
		String ico = getIco();
		Object params = getParameters();
		Object keys = getKeys();
		if (name == null) {
			throw new ApplicationRuntimeException(Tapestry.getMessage("Button.name-is-null"), this, null, null);
		}
		String parameters = null;
		// 请求参数
		if (params instanceof String) {
			parameters = params.toString();
			// A leading "&" is added only when missing, so "a=1" becomes "&a=1" and "&a=1" stays
			// as it is.
			parameters = ((parameters.startsWith("&")) ? "" : "&") + parameters;
		} else {
			// Null parameters also reach this branch, because null is not an instance of String.
			parameters = BaseUtil.getParameters(params, keys);
		}
		renderBeginWrap(writer, cycle, 0);
		String id = null;
		IBinding idBinding = getBinding("id");
		if (idBinding != null)
			id = idBinding.getString();
		// An id binding that yields null or "" counts as absent, so the button takes its name as
		// id.
		if (id == null || "".equals(id)) {
			id = name;
		}
		//生成button html
		writer.begin("button");
		writer.attributeRaw("name", name);
		writer.attributeRaw("id", id);
		writer.attributeRaw("type", "button");
		// 补充请求参数
		if (parameters != null && !"".equals(parameters)) {
			writer.attributeRaw("parameters", parameters);
		}
		// Name and id are excluded so informal copies cannot duplicate the attributes written just
		// above.
		renderInformalParameters(writer, cycle, new String[] { "name", "id" });
		if (ico != null && !"".equals(ico)) {
			writer.begin("i");
			writer.attributeRaw("class", "e_ico-" + ico);
			writer.end("i");
		}
		renderBody(writer, cycle);
		renderBodyWrap(writer, cycle, 0);
		writer.end("button");
		renderEndWrap(writer, cycle, 0);
		// The script uses the resolved id, so it targets the same element whether or not an id was
		// bound.
		if (isDisabled()) {
			//wade禁用按钮js支持
			addScriptContent(writer, "Wade.disabledButton(\"" + id + "\",true)");
		}
	}
}
