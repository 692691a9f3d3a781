/*
 * Renders a progress bar as nested span elements whose filled part is sized from a fraction
 * string, plus a hidden input that carries the field name, and registers a script that creates a
 * Wade.Progress object under the bar's id. beforeValidUniqueId stores that id, taken from the "id"
 * binding or, when that is blank, from the required name. getUniqueId and renderComponent read the
 * stored id back, and cleanupAfterRender clears it. For Ajax requests the progress script and the
 * init script are written into the response directly; for full pages they are queued on the page.
 */
package com.sylaza.web.v5.tapestry.component.base;

import com.valvalio.web.BaseComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * 进度条组件<br>
 * 
 *
 */
public abstract class Progress extends BaseComponent {	
	
	/**
	 * 进度条id
	 * 
	 */
	public abstract String getProgressId();
	
	/**
	 * 输入域名称，用于表单提交
	 * 
	 */
	public abstract String getName();
	
	/**
	 * 百分比（值为 <= 1的数，例如：0.5 表示50%）
	 * 
	 */
	public abstract String getPercent();
	
	/**
	 * 已完成文本内容
	 * 
	 */
	public abstract String getCompleteText();
	
	/**
	 * 剩余区域文本
	 * 
	 */
	public abstract String getRemainText();
	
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
	 * 颜色值（如果className值为空，有效）
	 * 
	 */
	public abstract String getColor();
	
	/**
	 * 是否不可用
	 * 
	 */
	public abstract boolean isDisabled();
	
	/**
	 * 设置进度条id
	 * 
	 */
	public abstract void setProgressId(String progressId);
	
	@Override
	public String getUniqueId() {
		return getProgressId();
	}
	
	@Override
	protected void beforeValidUniqueId() {
		// A null name stops rendering with an error; an empty name passes and then also becomes
		// the id.
		String name = getName();
		
		if(name == null) {
			throw new ApplicationRuntimeException(Tapestry.getMessage("Progress.name-is-null"), this, null, null);
		}
		
		IBinding idBinding = getBinding("id");
		String id = null == idBinding ? null : idBinding.getString();
		
		// An id that is null or only whitespace falls back to the name, so name "p1" with no id
		// binding gives the id "p1".
		if(id == null || "".equals(id.trim())) {
			// 未指定 id 时使用 name 作为 id
			setProgressId(name);
			
		} else {
			setProgressId(id);
		}
	}
	
	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		// Nothing is written while the request cycle is rewinding.
		if (cycle.isRewinding()) {
			return;
		}
		String id = this.getProgressId();
		String name = this.getName();
		boolean isAjax = isAjaxServiceReuqest(cycle);
		
		// Ajax responses get the script tag inline, while full pages register it with the page to
		// be placed after the body begins.
		if(isAjax) {
			includeScript(writer, "v5/jcl/ui/component/base/progress.js", true, false);
		} else {
			getPage().addResAfterBodyBegin("v5/jcl/ui/component/base/progress.js", true, false);
		}
		
		boolean disabled = this.isDisabled();
		String className = this.getClassName();
		String color = this.getColor();
		
		// Color affects the class only when no className is given: color "red" gives "e_progress
		// e_progress-red", while an explicit className is used unchanged.
		if(className == null|| "".equals(className.trim())) {
			className = "e_progress";
			if(color != null && !"".equals(color.trim())) {
				className += " e_progress-" + color;
			}
		}
		String style = this.getStyle();
		String percent = this.getPercent();
		String completeText = this.getCompleteText();
		String remainText = this.getRemainText();
		
		// Only "0", values of the form 0.x such as "0.5", and 1, "1.0" or "1.00" are accepted;
		// anything else, such as "1.5", ".5" or "50%", becomes "0", so percent always parses and
		// perc stays within 0 to 100.
		if(percent == null || "".equals(percent.trim())) {
			percent = "0";
		} else if(!percent.matches("^0\\.[0-9]+$") && !percent.matches("^1(\\.[0]+)?$")  && !"0".equals(percent)) {
			percent = "0";
		}
		// "0.5" gives 0.5 × 100 = 50, which sets the width "width:50%" and the default label
		// "50%".
		int perc = (int)(Float.parseFloat(percent) * 100);
		
		writer.begin("span");
		writer.attribute("class", className);
		
		if(style != null && !"".equals(style.trim())) {
			writer.attribute("style", style);
		}
		// Informal parameters other than name, id, class and style are copied onto the outer span.
		renderInformalParameters(writer, cycle, new String[]{"name", "id", "class", "style"});
		
		writer.printRaw("\r\n");
		// progressBar
		writer.begin("span");
		writer.attribute("class", "e_progressBar");
		// progressProgress
		writer.begin("span");
		writer.attribute("style", "width:" + perc + "%");
		writer.attribute("class", "e_progressProgress");
		// Supplied complete text is escaped by print, while the computed percentage label is
		// written raw.
		if(completeText != null && !"".equals(completeText.trim())) {
			writer.print(completeText);
		} else {
			writer.printRaw(perc + "%");
		}
		writer.end("span");
		writer.end("span");
		writer.printRaw("\r\n");
		// progressValue
		writer.begin("span");
		writer.attribute("class", "e_progressValue");
		if(remainText != null && !"".equals(remainText.trim())) {
			writer.print(remainText);
		}
		writer.end("span");
		writer.printRaw("\r\n");
		
		// inputHidden
		writer.beginEmpty("input");
		writer.attribute("type", "hidden");
		writer.attribute("x-wade-uicomponent", "progress");
		writer.attribute("name", name);
		writer.attribute("id", id);
		
		writer.printRaw("\r\n");
		writer.end("span");
		
		// The config literal keeps the validated percent string, e.g.
		// {disabled:false,percent:0.5,color:"red"}; color is added only when it is not blank.
		StringBuilder config = new StringBuilder();
		config.append("{");
		config.append("disabled:" + disabled);
		config.append(",");
		config.append("percent:" + percent);
		if(color != null && !"".equals(color.trim())) {
			config.append(",");
			config.append("color:\"" + color + "\"");
		}
		config.append("}");
		StringBuilder initScript = new StringBuilder();
		initScript.append("window[\"" + id + "\"] = new Wade.Progress(\"" + id + "\", " + config.toString() + ");\n");
		
		if(isAjax) {
			addScriptContent(writer, initScript.toString());
		} else {
			getPage().addScriptBeforeBodyEnd("Progress_" + id + "_init", initScript.toString());
		}
		
	}
	
	@Override
	protected void cleanupAfterRender(IRequestCycle cycle) {
		super.cleanupAfterRender(cycle);
		// Clearing the id makes the next render derive it again from the bindings.
		this.setProgressId(null);
	}
	
}
