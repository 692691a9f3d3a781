/*
 * Renders a money text input whose typed value is cleaned in the browser by generated JavaScript.
 * On each render it settles the element id, emits a regCheck_<id> function, and, if an enter
 * action is bound, a MONEY_ENTERACTION_<id> key handler. It then writes the input and wires both
 * functions into its event attributes. The scale passed to regCheck sets how many decimals are
 * kept.
 */
package com.sylaza.web.v4.tapestry.component.base;

import com.valvalio.web.BaseComponent;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * 金额输入框控件
 *
 *提供可配置的小数位数
 * <p>
 */

public abstract class Money extends BaseComponent {

	/**
	 * 获取输入框的value值
	 * @return
	 */
	public abstract String getValue();
	/**
	 * 获取输入框的name值
	 * @return
	 */
	public abstract String getName();
	/**
	 * 获取输入框是否设置为只读
	 * @return
	 */
	public abstract boolean isDisabled();
	/**
	 * 获取回车事件
	 * @return
	 */
	public abstract String getEnterAction();
	/**
	 * 获取保留小数位数
	 * @return
	 */
	public abstract int getScale();

	/**
	 * Body of regCheck_<id>(ele, scale), with the opening added in renderComponent. It strips
	 * every character except digits, '.' and '-', and cuts decimals past scale, e.g. scale 2 and
	 * "12.345" gives substr(0, 5) = "12.34". If more than one '.' remains it cuts at the last one,
	 * and any '-' not at index 0 leads to all minus signs being removed and one put in front.
	 * ele.value is written only when it changed.
	 */
	private static final String script = "\t\t"
			+ "var val = ele.value;"
			+ "\t\tvar reg= /[^0-9.\\-]/g;"
			+ "\t\tif(reg.test(val)){"
			+ "\t\t\tval = val.replace(/[^0-9.\\-]/g, '');"
			+ "\t\t}"
			+ "\t\tif(val.indexOf('.')>=0 && val.length-val.indexOf('.')>scale+1){"
			+ "\t\t\tval = val.substr(0, val.indexOf('.')+scale+1);"
			+ "\t\t}"
			+ "\t\tif(val.indexOf('.')!=val.lastIndexOf('.')){"
			+ "\t\t\tval = val.substr(0, val.lastIndexOf('.'));"
			+ "\t\t}"
			+ "\t\tif(val.indexOf('-')!=-1 && val.lastIndexOf('-')!=0){"
			+ "\t\t\tval = val.replace(/\\-/g, '');"
			+ "\t\t\tval = '-' + val;"
			+ "\t\t}"
			+ "\t\tif(ele.value!=val){"
			+ "\t\t\tele.value=val;"
			+ "\t\t}"
			+ "\t}";

	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		// During a rewind nothing is written.
		if (cycle.isRewinding())
			return;
		String name = getName();
		if (name == null) {
			// A name is required because it becomes both the input name and the fallback id.
			throw new ApplicationRuntimeException(Tapestry.format("invalid-field-name", "Money"), this, null, null);
		} else {
			// The id comes from a non-blank "id" binding, otherwise from the name, so the
			// generated function names stay tied to this element.
			String id = null;
			IBinding idBinding = getBinding("id");
			if (idBinding != null && !Tapestry.isBlank(idBinding.getString()))
				id = idBinding.getString();
			if (id == null || "".equals(id))
				id = name;

			// The function name embeds the id, so two Money inputs on one page get distinct
			// regCheck functions.
			addScriptContent(writer,
					new StringBuilder().append("function regCheck_").append(id).append("(ele, scale){").append(script)
							.toString());

			if (StringUtils.isNotBlank(getEnterAction())) {
				// The enter action is written into the script as a JavaScript expression. It is
				// called with the event target as this only when Wade.isFunction accepts it and
				// the key code is 13.
				addScriptContent(writer,
						new StringBuilder().append("function MONEY_ENTERACTION_").append(id).append("(e){")
								.append("if(e.keyCode==13){").append("if(Wade.isFunction(").append(getEnterAction()).append(")){")
								.append(getEnterAction()).append(".call(e.target);").append("}").append("}").append("}").toString());
			}

			writer.beginEmpty("input");
			writer.attribute("name", name);
			writer.attribute("id", id);
			writer.attribute("value", getValue());
			if (isDisabled()) {
				writer.attributeRaw("disabled", "disabled");
			}
			// The same regCheck call is bound to onchange, onpropertychange and oninput, so the
			// value is cleaned by whichever of these events the browser fires.
			writer.attributeRaw("onchange", "javascript:regCheck_" + id + "(this, " + getScale() + ")");
			writer.attributeRaw("onpropertychange", "javascript:regCheck_" + id + "(this, " + getScale() + ")");
			writer.attributeRaw("oninput", "javascript:regCheck_" + id + "(this, " + getScale() + ")");
			if (StringUtils.isNotBlank(getEnterAction())) {
				writer.attributeRaw("onkeydown", "MONEY_ENTERACTION_" + id + "(event)");
			}
			// name, id and value are excluded so informal parameters cannot write these attributes
			// a second time.
			renderInformalParameters(writer, cycle, new String[]{"name", "id", "value"});

			return;

		}
	}
}
