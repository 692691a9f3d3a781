/*
 * Renders a sliding picture component when the request cycle is not rewinding. It loads the slide
 * script, then writes a container div. Inside it go a pic list that wraps the template body, an
 * optional thumbnail strip, prev/next controls and a page area. It then emits a script that builds
 * the client-side slide object and stores it under window[name]. The name parameter is the element
 * id, the name attribute, the unique id and the global key, so it must be set. In an Ajax request
 * the script include and the init code are written inline into the response; otherwise both are
 * registered with the page, the script after body begin and the init code before body end.
 */
package com.sylaza.web.v5.tapestry.component.slide;

import com.valvalio.web.BaseComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * 滚动的图片Component
 * 
 * <p>
 * 示例:
 * 
 * <pre>
 * &lt;div name=&quot;slide_thumb&quot; jwcid=&quot;slide@Slide&quot; useThumb=&quot;true&quot; style=&quot;width:740px;&quot;&gt;
 *      &lt;span jwcid=&quot;element@ognl:id&quot;&gt;
 *           &lt;div class=&quot;cell&quot; style=&quot;width:634px;&quot;&gt;
 *               &lt;a jwcid=&quot;link&quot; target=&quot;_self&quot; href=&quot;{#pointer}&quot;&gt;&lt;img jwcid=&quot;image@Any&quot; src=&quot;{#source}&quot; title=&quot;{#title}&quot; /&gt;&lt;/a&gt;
 *              &lt;p&gt;&lt;a jwcid=&quot;link&quot; target=&quot;_self&quot; href=&quot;{#pointer}&quot;&gt;{#title}&lt;/a&gt;&lt;/p&gt;
 *          &lt;/div&gt;
 *          &lt;div class=&quot;min&quot;&gt;&lt;img jwcid=&quot;image@Any&quot; src=&quot;{#minsource}&quot; title=&quot;{#mintitle}&quot; /&gt;&lt;/div&gt;
 *      &lt;/span&gt;
 * &lt;/div&gt;
 * </pre>
 */
public abstract class Slide extends BaseComponent {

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
	 * 是否使用缩略图
	 */
	public abstract boolean isUseThumb();

	/**
	 * 缩略图模板
	 */
	public abstract String getThumbPicFormat();

	/** 获取唯一的标识 */
	@Override
	public String getUniqueId() {
		// The unique id is the raw name parameter, so it can be null here; the null check happens
		// only later, inside renderComponent.
		return getName();
	}

	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle requestCycle) {
		// On a rewind pass nothing is written and no script is registered.
		if (requestCycle.isRewinding()) {
			return;
		}

		// This flag picks one of two paths for both script loading and init code: inline in the
		// response for Ajax, or page-level registration otherwise.
		boolean isAjax = this.isAjaxServiceReuqest(requestCycle);
		if (isAjax) {
			includeScript(writer, "v5/jcl/ui/component/slide/slide.js", true, false);
		} else {
			this.getPage().addResAfterBodyBegin("v5/jcl/ui/component/slide/slide.js", true, false);
		}

		// A null name stops rendering with a localized error, because every id, attribute and
		// script key below is built from it.
		String name = this.getName(), className, style;
		if (name == null)
			throw new ApplicationRuntimeException(Tapestry.getMessage("Slide.name-is-null"), this, null, null);

		boolean useThumb = this.isUseThumb();
		className = this.getClassName();
		// The default class applies only to a null or blank className: with useThumb true it
		// becomes "c_slide c_slide-size-4". A caller-supplied class is used as given, with no size
		// class added even when thumbnails are on.
		if (className == null || "".equals(className.trim())) {
			className = "c_slide";
			if (useThumb)
				className += " c_slide-size-4";
		}
		style = this.getStyle();
		writer.printRaw("\r\n");
		writer.begin("div");
		writer.attribute("x-wade-uicomponent", "slide");
		writer.attribute("name", name);
		writer.attribute("id", name);
		writer.attribute("class", className);

		if (style != null && !"".equals(style.trim())) {
			writer.attribute("style", style);
		}
		// The attributes already written are excluded, so informal parameters cannot emit them a
		// second time.
		renderInformalParameters(writer, requestCycle, new String[] { "name", "id", "class", "style" });
		writer.printRaw("\r\n");
		{
			writer.begin("div");
			writer.attribute("class", "pic");

			writer.printRaw("\r\n");
			// The template body is rendered between these ul tags, so the slide entries come
			// entirely from the body.
			writer.begin("ul");
			writer.printRaw("\r\n");
			// 调用子结构
			this.renderBody(writer, requestCycle);
			writer.printRaw("\r\n");
			writer.end("ul");
			writer.printRaw("\r\n");

			writer.end("div"); // pic

			// The thumbnail strip's list ul is written empty; nothing on the server side fills it.
			if (useThumb) {
				writer.printRaw("\r\n");
				writer.begin("div");
				writer.attribute("class", "thumb");

				writer.printRaw("\r\n");
				writer.begin("div");
				writer.attribute("class", "prev");
				writer.end("div"); // prev

				writer.printRaw("\r\n");
				writer.begin("div");
				writer.attribute("class", "list");

				writer.printRaw("\r\n");
				writer.begin("ul");
				writer.printRaw("\r\n");

				writer.end("ul"); // ul
				writer.printRaw("\r\n");

				writer.end("div"); // list
				writer.printRaw("\r\n");
				writer.begin("div");
				writer.attribute("class", "next");
				writer.end("div"); // next
				writer.printRaw("\r\n");

				writer.end("div"); // thumb
			}

			writer.printRaw("\r\n");
			writer.begin("div");
			writer.attribute("class", "fn");

			writer.printRaw("\r\n");
			writer.begin("span");
			writer.attribute("class", "prev");
			writer.end("span"); // prev

			writer.printRaw("\r\n");
			writer.begin("span");
			writer.attribute("class", "next");
			writer.end("span"); // next
			writer.printRaw("\r\n");

			writer.end("div"); // fn

			writer.printRaw("\r\n");
			writer.begin("div");
			writer.attribute("class", "page");
			writer.end("div"); // page

			writer.printRaw("\r\n");
			writer.end("div"); // div
		}
		writer.printRaw("\r\n");

		String thumbPicFormat = this.getThumbPicFormat();

		// 计算js参数
		StringBuilder options = new StringBuilder();
		options.append("{");
		options.append("useThumb:" + useThumb);
		// A blank or null format leaves the option out. For example, useThumb true with format
		// "t.jpg" gives {useThumb:true,thumbPicFormat:"t.jpg"}, while useThumb false with no
		// format gives {useThumb:false}.
		if (thumbPicFormat != null && !"".equals(thumbPicFormat.trim())) {
			options.append(",");
			options.append("thumbPicFormat:\"" + thumbPicFormat + "\"");
		}
		options.append("}");

		// 初始化js
		StringBuilder initScript = new StringBuilder();
		// For name "slide_thumb" this assigns the new object to window["slide_thumb"], passing the
		// name and the options object.
		initScript.append("window[\"" + name + "\"] = new Wade.Slide(\"" + name + "\"," + options.toString() + ");\n");

		if (isAjax) {
			this.addScriptContent(writer, initScript.toString());
		} else {
			// The registration key is built from the name, for example "Slide_slide_thumb_init".
			this.getPage().addScriptBeforeBodyEnd("Slide_" + name + "_init", initScript.toString());
		}

	}
}
