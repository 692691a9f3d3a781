/*
 * Renders a scrollable div around the component's body and registers a Wade.Scroller object for
 * it. The required name serves as the div's name and id, as the unique id, and as the key of both
 * the global object and the page-level init script. Scroll options are read once the body has been
 * rendered and are written into an object literal passed to the constructor. Ajax requests get the
 * scripts inline, while full pages queue them on the page.
 */
package com.sylaza.web.v5.tapestry.component.base;

import com.valvalio.web.BaseComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * 滚动组件<br>
 * 
 *
 */
public abstract class Scroller extends BaseComponent {
	
	
	/**
	 * 滚动条对象唯一名称，此属性必须指定
	 * 
	 */
	public abstract String getName();
	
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
	 * 是否支持水平滚动
	 * 
	 */
	public abstract boolean isHorizontalScroll();
	
	/**
	 * 是否支持垂直滚动
	 * 
	 */
	public abstract boolean isVerticalScroll();
	
	/**
	 * 是否显示水平滚动条
	 * 
	 */
	public abstract boolean isHorizontalScrollbar();
	
	/**
	 * 是否显示垂直滚动条
	 * 
	 */
	public abstract boolean isVerticalScrollbar();
	
	/**
	 * 滚动至边缘时，是否反弹
	 * 
	 */
	public abstract boolean isBounce();
	
	/**
	 * 快速滑动时，是否产生惯性
	 * 
	 */
	public abstract boolean isMomentum();
	
	/**
	 * 检测内容尺寸发生变化时，是否动态调整内容区尺寸
	 * 
	 */
	public abstract boolean isCheckDOMChanges();
	
	/**
	 * 当滚动结束时，是否尝试滚动至指定对齐元素
	 * 
	 */
	public abstract boolean isSnap();
	
	/**
	 * 进行尝试滚动请求时（滚动起始位置和与之对应的尝试滚动位置之间的距离）
	 *  当选项 snap 为 true时，该选项才生效
	 * 
	 */
	public abstract int getSnapThreshold();
	
	/**
	 * 是否需要生成滚动内容区域（c_scrollContent）
	 * 
	 */
	public abstract boolean isNeedScrollContent();
	
	
	@Override
	public String getUniqueId() {
		return this.getName();
	}
	
	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		if (cycle.isRewinding()) {
			return;
		}
		String name = getName();
		
		// A null name stops rendering with an error, since the id, the global object and the
		// script key all depend on it.
		if(name == null) {
			throw new ApplicationRuntimeException(Tapestry.getMessage("Scroller.name-is-null"), this, null, null);
		}
		
		boolean isAjax = isAjaxServiceReuqest(cycle);
		
		if(isAjax) {
			includeScript(writer, "v5/jcl/ui/component/base/scroller.js", true, false);
		} else {
			getPage().addResAfterBodyBegin("v5/jcl/ui/component/base/scroller.js", true, false);
		}
		
		String className = getClassName();
		// A className that is null or only whitespace falls back to c_scroll.
		if(className == null|| "".equals(className.trim())) {
			className = "c_scroll";
		}
		
		String style = getStyle();
		boolean scrollContent = isNeedScrollContent();
		
		writer.begin("div");
		writer.attribute("x-wade-uicomponent", "scroller");
		writer.attribute("name", name);
		writer.attribute("id", name);
		writer.attribute("class", className);
		
		if(style != null && !"".equals(style.trim())) {
			writer.attribute("style", style);
		}
		// The excluded names include option names such as hScroll and scrollContent, so informal
		// parameters with those names are not copied onto the div as attributes.
		renderInformalParameters(writer, cycle, new String[]{"name", "id", "hScroll", "vScroll", "hScrollbar", "vScrollbar", "bounce", "momentum", "checkDOMChanges","scrollContent"});
		
		writer.printRaw("\r\n");
		
		// With scrollContent the body sits inside an inner c_scrollContent div; the opening and
		// closing checks test the same flag, so the tags stay balanced.
		if(scrollContent) {
			writer.begin("div");
			writer.attribute("class", "c_scrollContent");
			
			writer.printRaw("\r\n");
		}
		
		renderBody(writer, cycle);
		
		if(scrollContent) {
			writer.printRaw("\r\n");
			writer.end("div");
		}
		
		writer.printRaw("\r\n");
		writer.end("div");
		
		// These options are read only after the body has been rendered. Booleans print as true or
		// false and snapThreshold as a plain integer, e.g.
		// {hScroll:false,vScroll:true,...,snap:true,snapThreshold:10}.
		boolean hScroll = this.isHorizontalScroll();
		boolean vScroll = this.isVerticalScroll();
		boolean hScrollbar = this.isHorizontalScrollbar();
		boolean vScrollbar = this.isVerticalScrollbar();
		boolean bounce = this.isBounce();
		boolean momentum = this.isMomentum();
		boolean checkDOMChanges = this.isCheckDOMChanges();
		boolean snap = this.isSnap();
		int snapThreshold = this.getSnapThreshold();
		
		StringBuilder config = new StringBuilder();
		config.append("{");
		config.append("hScroll:" + hScroll);
		config.append(",");
		config.append("vScroll:" + vScroll);
		config.append(",");
		config.append("hScrollbar:" + hScrollbar);
		config.append(",");
		config.append("vScrollbar:" + vScrollbar);
		config.append(",");
		config.append("bounce:" + bounce);
		config.append(",");
		config.append("momentum:" + momentum);
		config.append(",");
		config.append("checkDOMChanges:" + checkDOMChanges);
		config.append(",");
		config.append("snap:" + snap);
		config.append(",");
		config.append("snapThreshold:" + snapThreshold);
		config.append("}");
		StringBuilder initScript = new StringBuilder();
		// The object is stored on window under the name, so a second scroller with the same name
		// replaces the first one's global.
		initScript.append("window[\"" + name + "\"] = new Wade.Scroller(\"" + name + "\", " + config.toString() + ");\n");
		
		if(isAjax) {
			addScriptContent(writer, initScript.toString());
		} else {
			getPage().addScriptBeforeBodyEnd("Scroller_" + name + "_init", initScript.toString());
		}
		
	}
	
}
