/*
 * Renders a numeric spinner: an add button and a subtract button, then a text input, all inside an
 * "e_elements" span. createScript builds a window.Flip_<id> object from the bound limits, step,
 * hooks and value. The inline handlers on the buttons and the input all call that object. For ajax
 * requests the flip script file and the init script are written inline. Otherwise both are
 * registered with the page after the body begins, the init script keyed "Flip_" + id.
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
 * @description  数字滚动组件
 */
public abstract class Flip extends BaseComponent {

	public abstract String getName();

	public abstract String getValue();

	public abstract String getDegree();

	public abstract String getMinsize();

	public abstract String getMaxsize();

	public abstract boolean isDisabled();

	public abstract boolean isReadonly();

	public abstract String getClassName();

	public abstract String getBeforeAction();

	public abstract String getAfterAction();

	/**
	 * 渲染组件内容
	 */
	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		if (cycle.isRewinding())
			return;
		/* 判断是否为ajax请求 */
		boolean isAjax = isAjaxServiceReuqest(cycle);
		if (isAjax) {
			includeScript(writer, "v4/component/base/flip/flip.js", true, false);
		} else {
			getPage().addResAfterBodyBegin("v4/component/base/flip/flip.js", true, false);
		}
		String name = getName();
		if (name == null) {
			throw new ApplicationRuntimeException(Tapestry.getMessage("Flip.name-is-null"), this, null, null);
		}
		String id = null;
		IBinding idBinding = getBinding("id");
		if (idBinding != null && !Tapestry.isBlank(idBinding.getString()))
			id = idBinding.getString();
		if (id == null || "".equals(id)) {
			id = name;
		}
		// The id is resolved first, so the global object name and every element id built from it
		// match.
		if (isAjax) {
			addScriptContent(writer, createScript(id));
		} else {
			getPage().addScriptAfterBodyBegin("Flip_" + id, createScript(id));
		}
		writer.begin("span");
		writer.attributeRaw("class", "e_elements");
		// "up" yields the add button; any other flag yields the subtract button.
		createButton(writer, "e_button-right", "e_ico-add", id, "up");
		createButton(writer, "e_button-center", "e_ico-delete", id, "down");
		writer.begin("span");
		// A blank className falls back to "e_input e_input-left".
		writer.attributeRaw("class", StringUtils.isNotBlank(getClassName()) ? getClassName() : "e_input e_input-left");
		writer.begin("span");
		writer.begin("input");
		writer.attributeRaw("type", "text");
		writer.attributeRaw("name", name);
		writer.attributeRaw("id", id);
		writer.attributeRaw("minsize", getMinsize());
		writer.attributeRaw("maxsize", getMaxsize());
		if (StringUtils.isNotBlank(getValue())) {
			writer.attribute("value", getValue());
		}
		if (isDisabled())
			writer.attributeRaw("disabled", "true");
		if (isReadonly())
			writer.attributeRaw("readonly", "readonly");
		// Each handler addresses window.Flip_<id>, the object created by createScript.
		writer.attributeRaw("onchange", "window.Flip_" + id + ".justIfNumeric()");
		writer.attributeRaw("onpropertychange", "window.Flip_" + id + ".valueChanged()");
		writer.attributeRaw("oninput", "window.Flip_" + id + ".valueChanged()");
		renderInformalParameters(writer, cycle, new String[] { "name", "type", "id", "minsize", "maxsize" });
		// The three plain end calls close the input, the unnamed span and the classed span in that
		// order. The named end closes the "e_elements" span.
		writer.end();
		writer.end();
		writer.end();
		writer.end("span");
	}

	/**
	 * 生成加减数字按钮
	 * @param writer
	 * @param btnClass
	 * @param iClass
	 * @param id
	 * @param flag
	 */
	private void createButton(IMarkupWriter writer, String btnClass, String iClass, String id, String flag) {
		// Example: flag "up" with id "qty" gives "flip_add_qty"; any other flag gives
		// "flip_down_qty".
		String btnId = "";
		if ("up".equals(flag))
			btnId = "flip_add_" + id;
		else
			btnId = "flip_down_" + id;
		writer.begin("button");
		writer.attributeRaw("type", "button");
		writer.attributeRaw("id", btnId);
		if (isDisabled())
			writer.attributeRaw("disabled", "true");
		writer.attributeRaw("onclick", "window.Flip_" + id + ".clickAction('" + flag + "')");
		writer.attributeRaw("onkeyup", "window.Flip_" + id + ".keyUpAction('" + flag + "')");
		// Disabled buttons get " e_dis" appended, for example "e_button-right e_dis".
		writer.attributeRaw("class", btnClass + (isDisabled() ? " e_dis" : ""));
		writer.begin("i");
		writer.attributeRaw("class", iClass);
		writer.end();
		writer.begin("span");
		writer.end();
		writer.end("button");
	}

	/**
	 * 生成初始化脚本
	 * @param id
	 * @return
	 */
	private String createScript(String id) {
		StringBuilder script = new StringBuilder();
		StringBuilder setting = new StringBuilder();
		setting.append("{");
		// isDisabled and isReadOnly are quoted, so the script receives the strings "true" or
		// "false", not booleans.
		setting.append("isDisabled:\"" + isDisabled() + "\",");
		setting.append("isReadOnly:\"" + isReadonly() + "\"");
		// minsize, maxsize and degree are inserted unquoted, while the hooks and the value are
		// quoted. Example: id "qty", minsize "1", maxsize "9" and nothing else bound give
		// window.Flip_qty =
		// Wade.Flip('qty',{isDisabled:"false",isReadOnly:"false",minData:1,maxData:9});
		if (StringUtils.isNotBlank(getMinsize())) {
			setting.append(",minData:" + getMinsize());
		}
		if (StringUtils.isNotBlank(getMaxsize())) {
			setting.append(",maxData:" + getMaxsize());
		}
		if (StringUtils.isNotBlank(getDegree())) {
			setting.append(",degree:" + getDegree());
		}
		if (StringUtils.isNotBlank(getBeforeAction())) {
			setting.append(",beforeAction:\"" + getBeforeAction() + "\"");
		}
		if (StringUtils.isNotBlank(getAfterAction())) {
			setting.append(",afterAction:\"" + getAfterAction() + "\"");
		}
		if (StringUtils.isNotBlank(getValue())) {
			setting.append(",initValue:\"" + getValue() + "\"");
		}
		setting.append("}");
		script.append("window.Flip_" + id + " = Wade.Flip('" + id + "'," + setting.toString() + ");");
		return script.toString();
	}
}
