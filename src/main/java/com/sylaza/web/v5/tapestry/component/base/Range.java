/*
 * Renders a slider control as nested spans. A bar holds the progress area, an optional start
 * marker, an end handle and a hidden input with the current value, followed by an optional scale
 * ruler and a value area. beforeValidUniqueId stores the id from the "id" binding or the required
 * name; getUniqueId and renderComponent read it, and cleanupAfterRender clears it. min, max and
 * value are clamped before both the markup and a Wade.Range init script are written, so the script
 * gets the same numbers as the hidden input.
 */
package com.sylaza.web.v5.tapestry.component.base;

import com.valvalio.web.BaseComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * 范围控件组件<br>
 * 
 *
 */
public abstract class Range extends BaseComponent {
	
	
	/**
	 * 范围控件id
	 * 
	 */
	public abstract String getRangeId();
	
	/**
	 * 输入域名称，用于表单提交
	 * 
	 */
	public abstract String getName();
	
	/**
	 * 最小值
	 * 
	 */
	public abstract int getMin();
	
	/**
	 * 最大值
	 * 
	 */
	public abstract int getMax();
	
	/**
	 * 显示级别（如果大于0时，表示将最大值平均分为多少级，显示刻度）
	 * 
	 */
	public abstract int getStep();
	
	/**
	 * 值
	 * 
	 */
	public abstract int getValue();
	
	/**
	 * 类样式
	 * 
	 */
	public abstract String getClassName();
	
	/**
	 * 行样式
	 * 
	 */
	public abstract String getStyle();
	
	/**
	 * 是否使用左侧起始区域
	 * 
	 */
	public abstract boolean isUseStart();
	
	/**
	 * 是否不可用
	 * 
	 */
	public abstract boolean isDisabled();
	
	/**
	 * 设置范围控件id
	 * 
	 */
	public abstract void setRangeId(String rangeId);
	
	@Override
	public String getUniqueId() {
		return this.getRangeId();
	}
	
	@Override
	protected void beforeValidUniqueId() {
		String name = getName();
		
		// A null name stops rendering with an error; an empty name passes and then also becomes
		// the id.
		if(name == null) {
			throw new ApplicationRuntimeException(Tapestry.getMessage("Range.name-is-null"), this, null, null);
		}
		
		IBinding idBinding = getBinding("id");
		String id = null == idBinding ? null : idBinding.getString();
		
		// An id that is null or only whitespace falls back to the name.
		if(id == null || "".equals(id.trim())) {
			// 未指定 id 时使用 name 作为 id
			setRangeId(name);
			
		} else {
			setRangeId(id);
		}
	}
	
	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		if (cycle.isRewinding()) {
			return;
		}
		String id = getRangeId();
		String name = getName();
		
		boolean isAjax = isAjaxServiceReuqest(cycle);
		
		// Ajax responses get the script tag inline, while full pages register it with the page to
		// be placed after the body begins.
		if(isAjax) {
			includeScript(writer, "v5/jcl/ui/component/base/range.js", true, false);
		} else {
			getPage().addResAfterBodyBegin("v5/jcl/ui/component/base/range.js", true, false);
		}
		
		String className = getClassName();
		if(className == null|| "".equals(className.trim())) {
			className = "e_range";
		}
		
		String style = getStyle();
		int min = getMin();
		int max = getMax();
		int step = getStep();
		int value = getValue();
		boolean useStart = isUseStart();
		
		// The order of clamping matters: min first, then max against the new min, then value
		// against both, so min -5, max 100 and value 150 become 0, 100 and 100.
		if(min < 0) {
			min = 0;
		}
		
		if(max < min) {
			max = min;
		}
		
		if(value < min) {
			value = min;
		}
		
		if(value > max) {
			value = max;
		}
		
		// Any positive step adds e_range-value-l, even when no ruler is drawn later; padding with
		// spaces matches whole class tokens, so an existing "e_range-value-lg" does not count as
		// present.
		if(step > 0) {
			
			if((" " + className + " ").indexOf(" e_range-value-l ") < 0) {
				className += " e_range-value-l";
			}
			
		}
		
		writer.begin("span");
		writer.attribute("class", className);
		
		if(style != null && !"".equals(style.trim())) {
			writer.attribute("style", style);
		}
		// Informal parameters other than name, id, class and style are copied onto the outer span.
		renderInformalParameters(writer, cycle, new String[]{"name", "id", "class", "style"});
		
		writer.printRaw("\r\n");
		
		// rangeMain
		writer.begin("span");
		writer.attribute("class", "e_rangeMain");
		
		writer.printRaw("\r\n");
		// rangeBar
		writer.begin("span");
		writer.attribute("class", "e_rangeBar");
		
		writer.printRaw("\r\n");
		// rangeProgress
		writer.begin("span");
		writer.attribute("class", "e_rangeProgress");
		if(useStart) {
			writer.printRaw("\r\n");
			// rangeStart
			writer.begin("span");
			writer.attribute("class", "e_rangeStart");
			writer.end("span");
		}
		writer.printRaw("\r\n");
		// rangeEnd
		writer.begin("span");
		writer.attribute("class", "e_rangeEnd");
		writer.end("span");
		// inputHidden
		writer.printRaw("\r\n");
		writer.beginEmpty("input");
		writer.attribute("type", "hidden");
		writer.attribute("x-wade-uicomponent", "range");
		writer.attribute("name", name);
		writer.attribute("id", id);
		writer.attribute("value", value);
		
		
		writer.printRaw("\r\n");
		
		
		// This closes e_rangeProgress; the ruler and the end of e_rangeBar follow.
		writer.end("span");
		
		// A ruler is drawn only when step is positive and max is greater than step; with max 100
		// and step 4 it has five marks, i = 0 to 4.
		if(step > 0 && max > step) {
			// rangeRuler
			writer.printRaw("\r\n");
			writer.begin("span");
			writer.attribute("class", "e_rangeRuler");
			
			// Integer division: max 100 and step 4 give 25 and labels 0, 25, 50, 75, 100, while
			// max 10 and step 3 give 3 and labels 0, 3, 6, 9. Labels always start at 0, not at
			// min.
			int stepVal = (max / step);
			
			for(int i = 0; i <= step; i++) {
				// rangeScale
				writer.printRaw("\r\n");
				writer.begin("span");
				// Only the final mark (i == step) gets the extra e_rangeScale-last class.
				writer.attribute("class", i == step ? "e_rangeScale e_rangeScale-last" : "e_rangeScale");
				// scaleValue
				writer.begin("span");
				writer.attribute("class", "scaleValue");
				writer.printRaw("" + (i * stepVal));
				writer.end("span");
				// end rangeScale
				writer.end("span");
			}
			
			writer.printRaw("\r\n");
			writer.end("span");
		}
		
		writer.printRaw("\r\n");
		
		// end rangeBar
		writer.end("span");
		writer.printRaw("\r\n");
		// rangeValue
		writer.begin("span");
		writer.attribute("class", "e_rangeValue");
		writer.end("span");
		
		writer.printRaw("\r\n");
		// end rangeMain
		writer.end("span");
		
		writer.printRaw("\r\n");
		// end line
		writer.end("span");
		
		boolean disabled = this.isDisabled();
		
		// The config uses the clamped values, e.g.
		// {disabled:false,min:0,max:100,step:4,value:100,useStart:true}.
		StringBuilder config = new StringBuilder();
		config.append("{");
		config.append("disabled:" + disabled);
		config.append(",");
		config.append("min:" + min);
		config.append(",");
		config.append("max:" + max);
		config.append(",");
		config.append("step:" + step);
		config.append(",");
		config.append("value:" + value);
		config.append(",");
		config.append("useStart:" + useStart);
		config.append("}");
		StringBuilder initScript = new StringBuilder();
		initScript.append("window[\"" + id + "\"] = new Wade.Range(\"" + id + "\", " + config.toString() + ");\n");
		
		if(isAjax) {
			addScriptContent(writer, initScript.toString());
		} else {
			getPage().addScriptBeforeBodyEnd("Range_" + id + "_init", initScript.toString());
		}
		
	}
	
	@Override
	protected void cleanupAfterRender(IRequestCycle cycle) {
		super.cleanupAfterRender(cycle);
		// Clearing the id makes the next render derive it again from the bindings.
		this.setRangeId(null);
	}
	
}
