/*
 * Renders a five-star rating control: a span of five child spans with val 1 to 5, a hidden input
 * carrying the current value, and a script that creates a Wade.Star object for that id. The bound
 * value is clamped to 0–5, and state classes are added to the span's class list only when that
 * token is not already present. starId is set in beforeValidUniqueId from the id binding or the
 * name, read while rendering, and cleared in cleanupAfterRender. Ajax requests get the script file
 * and the init script inline; otherwise both are registered with the page.
 */
package com.sylaza.web.v5.tapestry.component.base;

import com.valvalio.web.BaseComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * 组件 - 星级组件
 */
public abstract class Star extends BaseComponent {
	public abstract String getStarId();

	public abstract String getName();
	
	public abstract String getClassName();
	
	public abstract String getStyle();
	
	public abstract int getValue();
	
	public abstract boolean isReadonly();
	
	public abstract boolean isDisabled();

	public abstract void setStarId(String starId);

	/**
	 * 获取组件的UniqueId
	 */
	@Override
	public String getUniqueId() {
		return getStarId();
	}

	/**
	 * 验证uniqueId在组件使用时的规范
	 */
	@Override
	protected void beforeValidUniqueId() {
		String name = getName();
		// A null name is rejected because it is the id fallback and the hidden input's name.
		if (name == null) {
			throw new ApplicationRuntimeException(
					Tapestry.getMessage("Star.name-is-null"), this, null,
					null);
		}
		// 优先使用id属性作为uniqueId，未设置时使用name
		IBinding idBinding = getBinding("id");
		String id = null == idBinding ? null : idBinding.getString();
		// A whitespace-only id counts as unset and falls back to the name.
		if (id != null && !"".equals(id.trim())) {
			this.setStarId(id);
		} else {
			this.setStarId(name);
		}
	}

	/**
	 * 渲染组件
	 */
	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		if (cycle.isRewinding()) {
			return;
		}

		String id = this.getStarId();
		String name = this.getName();

		boolean isAjax = isAjaxServiceReuqest(cycle);
		if (isAjax) {
			includeScript(writer, "v5/jcl/ui/component/base/star.js", true, false);
		} else {
			getPage().addResAfterBodyBegin(
					"v5/jcl/ui/component/base/star.js", true, false);
		}
		
		String className = this.getClassName();
		String style = this.getStyle();
		int value = this.getValue();
		boolean readonly = this.isReadonly();
		boolean disabled = this.isDisabled();
		// Values outside 0–5 are treated as no rating; for example, 7 or -1 becomes 0.
		if(value < 0 || value > 5){
			value = 0;
		}
		if (className == null || "".equals(className.trim())) {
			className = "e_star";
		}
		// Wrapping both sides in spaces matches whole class tokens. Value 3 with no class gives
		// "e_star e_star-3", and a class such as "e_star-30" does not count as "e_star-3".
		if (value > 0
				&& (" " + className + " ").indexOf(" e_star-" + value + " ") < 0) {
			className += " e_star-" + value;
		}
		// An editable star gets e_star-edit unless the class list already has it.
		if(!readonly && (" " + className + " ").indexOf(" e_star-edit ") < 0){
			className += " e_star-edit";
		}
		if(disabled && (" " + className + " ").indexOf(" e_dis ") < 0){
			className += " e_dis";
		}
		String onChange = null;
		IBinding changeBinding = getBinding("onchange");
		if (changeBinding != null && changeBinding.getString() != null) {
			onChange = changeBinding.getString();
		}
		writer.printRaw("\r\n");
		writer.begin("span");
		writer.attribute("class", className);
		if (style != null && !"".equals(style.trim())) {
			writer.attribute("style", style);
		}
		if (onChange != null && !"".equals(onChange.trim())) {
			writer.attribute("onchange", onChange);
		}
		writer.printRaw("\r\n");
		// Always five child spans with val 1 to 5, whatever the value.
		for(int i = 0;i < 5;i++){
			writer.begin("span");
			writer.attribute("val", (i+1));
			writer.end("span");
		}
		writer.printRaw("\r\n");
		writer.begin("input");
		writer.attribute("type", "hidden");
		writer.attribute("x-wade-uicomponent", "star");
		writer.attribute("id", id);
		writer.attribute("name", name);
		// Writes the clamped value, so the input and the script config carry the same number.
		writer.attribute("value", value);
		renderInformalParameters(writer, cycle, new String[] { "name", "id",
				"class", "style", "value" ,"disabled","onchange"});
		writer.end();
		writer.printRaw("\r\n");
		writer.end("span");
		
		StringBuilder config = new StringBuilder();
		config.append("{");
		// The config carries the same readonly, disabled and clamped value that shaped the classes
		// above.
		config.append("readonly:"+readonly);
		config.append(","+"disabled:"+disabled);
		config.append(","+"value:"+value);
		config.append("}");
		StringBuilder initScript = new StringBuilder();
		initScript.append("window[\"" + id
				+ "\"] = new Wade.Star(\"" + id + "\", " + config.toString()
				+ ");\n");
		if (isAjax) {
			this.addScriptContent(writer, initScript.toString());
		} else {
			this.getPage().addScriptBeforeBodyEnd(
					"Star_" + id + "_init", initScript.toString());
		}
	}

	/**
	 * 渲染后清除组件id
	 */
	@Override
	protected void cleanupAfterRender(IRequestCycle cycle) {
		super.cleanupAfterRender(cycle);
		this.setStarId(null);
	}

}
