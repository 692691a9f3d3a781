/*
 * Renders a tab container when the request cycle is not rewinding. After loading the tabset
 * script, it adjusts the CSS class depending on whether a title is set. It then writes a tab
 * header (an optional title with an optional colored tip, followed by an empty list ul) and a page
 * div that wraps the template body. Next it builds an init script with the slidable option and
 * stores the client-side object under window[name], inline for Ajax requests and registered with
 * the page otherwise. Finally it calls the superclass renderComponent.
 */
package com.sylaza.web.v5.tapestry.component.tabset;

import com.valvalio.web.BaseComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * 多Tab切换Component
 * 
 * <p>
 * 示例:
 * 
 * <pre>
 * &lt;div name=&quot;tabset1&quot; jwcid=&quot;Tabset@Tabset&quot; style=&quot;width:300px;height:300px;border:1px solid #CCC;&quot;&gt;
 *      &lt;div jwcid=&quot;TabsetPage@TabsetPage&quot; title=&quot;tab33&quot;&gt;
 *          e3ee
 *      &lt;/div&gt;
 *      &lt;div jwcid=&quot;TabsetPage@TabsetPage&quot; title=&quot;tab44&quot; style=&quot;&quot;&gt;
 *          addssssssssss
 *      &lt;/div&gt;
 * &lt;/div&gt;
 * </pre>
 */
public abstract class Tabset extends BaseComponent {

	/**
	 * 设置名字
	 */
	public abstract String getName();

	/**
	 * 设置样式类型
	 */
	public abstract String getClassName();

	/**
	 * 设置样式
	 */
	public abstract String getStyle();

	/**
	 * 是否切换Tabset
	 */
	public abstract boolean isSlidable();

	/**
	 * 标题
	 */
	public abstract String getTitle();

	/**
	 * 标题提示
	 */
	public abstract String getTitleTip();

	/**
	 * 标题提示颜色(默认'red')
	 */
	public abstract String getTitleTipColor();

	/** 获取唯一的标识 */
	@Override
	public String getUniqueId() {
		// The unique id is the name parameter itself and may be null until renderComponent checks
		// it.
		return this.getName();
	}

	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle requestCycle) {
		if (requestCycle.isRewinding()) {
			return;
		}

		boolean isAjax = this.isAjaxServiceReuqest(requestCycle);
		if (isAjax) {
			includeScript(writer, "v5/jcl/ui/component/tabset/tabset.js", true, false);
		} else {
			this.getPage().addResAfterBodyBegin("v5/jcl/ui/component/tabset/tabset.js", true, false);
		}

		String name = this.getName(), className, style;
		// A null name aborts rendering with a localized error, because the ids, the title element
		// ids and the script key depend on it.
		if (name == null)
			throw new ApplicationRuntimeException(Tapestry.getMessage("Tabset.name-is-null"), this, null, null);

		className = this.getClassName();
		if (className == null || "".equals(className.trim()))
			className = "c_tab";

		style = this.getStyle();

		String title = this.getTitle();
		String titleTip = this.getTitleTip();
		String titleTipColor = this.getTitleTipColor();

		// With a non-blank title, padding the class string with spaces makes the checks match
		// whole class tokens. For example, "c_tab c_tab-full" loses c_tab-full and gains the title
		// and sp classes, giving "c_tab c_tab-title c_tab-sp". Without a title the class string is
		// left untouched.
		if (title != null && !"".equals(title.trim())) {
			if ((" " + className + " ").indexOf(" c_tab-full ") > -1) {
				className = (" " + className + " ").replaceAll(" c_tab-full ", " ").trim();
			}
			if ((" " + className + " ").indexOf(" c_tab-title ") < 0)
				className += " c_tab-title";
			if ((" " + className + " ").indexOf(" c_tab-sp ") < 0)
				className += " c_tab-sp";
		}

		writer.printRaw("\r\n");
		writer.begin("div");
		writer.attributeRaw("x-wade-uicomponent", "tabset");
		writer.attributeRaw("name", name);
		writer.attributeRaw("id", name);
		writer.attribute("class", className);

		if (style != null && !"".equals(style.trim()))
			writer.attribute("style", style);

		renderInformalParameters(writer, requestCycle, new String[] { "name", "id" });
		writer.printRaw("\r\n");

		{
			writer.begin("div"); // 开启tab列表
			writer.attribute("class", "tab");

			// The title block's ids are derived from the name: for "tabset1" they are
			// tabset1_tab_title, tabset1_tab_title_text and, when a tip is shown,
			// tabset1_tab_title_tip_tag.
			if (title != null && !"".equals(title.trim())) {
				writer.printRaw("\r\n");
				writer.begin("div");
				writer.attribute("id", name + "_tab_title");
				writer.attribute("class", "title");

				writer.printRaw("\r\n");
				writer.begin("div");
				writer.attribute("id", name + "_tab_title_text");
				writer.attribute("class", "text");
				writer.printRaw(title);
				writer.end("div"); // text

				// The tip is written only inside a title block and only when titleTip is
				// non-blank.
				if (titleTip != null && !"".equals(titleTip.trim())) {
					writer.printRaw("\r\n");
					writer.begin("div");
					writer.attribute("class", "tip");

					writer.begin("div");
					writer.attribute("id", name + "_tab_title_tip_tag");
					// The color falls back to "red" only when titleTipColor is null or empty; it
					// is not trimmed. A color of "blue" gives the class "e_tag e_tag-blue".
					writer.attribute("class", "e_tag e_tag-" + ((titleTipColor != null && !"".equals(titleTipColor)) ? titleTipColor : "red"));
					writer.printRaw(titleTip);
					writer.end("div");

					writer.end("div");// tip
				}
				writer.printRaw("\r\n");

				writer.end("div");// title
			}

			writer.printRaw("\r\n");
			writer.begin("div");
			writer.attribute("class", "list");

			writer.printRaw("\r\n");
			// The tab list ul is always written empty; nothing on the server side fills it.
			writer.begin("ul");

			writer.end("ul");// ul

			writer.end("div");// list

			writer.end("div");// tab
		}
		writer.printRaw("\r\n");
		{

			// The template body is rendered inside the page div.
			writer.begin("div"); // 开启tab分页
			writer.attribute("class", "page");

			this.renderBody(writer, requestCycle);

			writer.end("div");// page

			// This closes the outer container div opened at the start of the markup.
			writer.end("div");

		}

		boolean slidable = this.isSlidable();

		// 计算js参数
		StringBuilder options = new StringBuilder();
		// Slidable is the only option, so the options object is always either {slidable:true} or
		// {slidable:false}.
		options.append("{");
		options.append("slidable:" + slidable);

		options.append("}");

		// 初始化js
		StringBuilder initScript = new StringBuilder();
		initScript.append("window[\"" + name + "\"] = new Wade.Tabset(\"" + name + "\", " + options.toString() + ");\n");

		if (isAjax) {
			this.addScriptContent(writer, initScript.toString());
		} else {
			// The registration key is built from the name, for example "Tabset_tabset1_init".
			this.getPage().addScriptBeforeBodyEnd("Tabset_" + name + "_init", initScript.toString());
		}

		// The superclass rendering runs last, after all markup has been written and the init
		// script has been emitted or registered.
		super.renderComponent(writer, requestCycle);
	}
}
