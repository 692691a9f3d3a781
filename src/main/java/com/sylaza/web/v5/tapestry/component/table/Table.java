/*
 * Renders a table component when the request cycle is not rewinding. It loads two scripts and
 * writes a container div whose body/wrapper section holds a table tag around the template body.
 * Next come five sibling panes (top, left, right, leftTop, rightTop), each holding an empty table
 * skeleton; all but top are hidden by inline style. The boolean and column-count parameters then
 * become a script options object, and an init script stores the client-side table under
 * window[name]. As in the other components, Ajax requests get scripts and init code inline, while
 * normal requests register them with the page.
 */
package com.sylaza.web.v5.tapestry.component.table;

import com.valvalio.web.BaseComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * 表格Component
 * 
 * <p>
 * 示例:
 * 
 * <pre>
 * &lt;div name=&quot;table1&quot; jwcid=&quot;table@Table&quot;&gt;
 * 	&lt;table&gt;
 * 		&lt;thead&gt;
 * 			&lt;tr&gt;
 * 				&lt;th name=&quot;column1&quot; width=&quot;20%&quot;&gt;年份&lt;/th&gt;
 * 				&lt;th name=&quot;column2&quot; width=&quot;20%&quot;&gt;收入&lt;/th&gt;
 * 				&lt;th name=&quot;column3&quot; width=&quot;20%&quot;&gt;支出&lt;/th&gt;
 * 				&lt;th name=&quot;column4&quot; width=&quot;20%&quot;&gt;盈利&lt;/th&gt;
 * 				&lt;th name=&quot;column5&quot; width=&quot;20%&quot;&gt;税费&lt;/th&gt;
 * 			&lt;/tr&gt;
 * 		&lt;/thead&gt;
 * 		&lt;tbody&gt;
 * 			&lt;tr&gt;
 * 				&lt;td&gt;2013&lt;/td&gt;
 * 				&lt;td&gt;100&lt;/td&gt;
 * 				&lt;td&gt;200&lt;/td&gt;
 * 				&lt;td&gt;1000&lt;/td&gt;
 * 				&lt;td&gt;400&lt;/td&gt;
 * 			&lt;/tr&gt;
 * 			&lt;tr&gt;
 * 				&lt;td&gt;2014&lt;/td&gt;
 * 				&lt;td&gt;200&lt;/td&gt;
 * 				&lt;td&gt;400&lt;/td&gt;
 * 				&lt;td&gt;2000&lt;/td&gt;
 * 				&lt;td&gt;800&lt;/td&gt;
 * 			&lt;/tr&gt;
 * 		&lt;/tbody&gt;
 * 	&lt;/table&gt;
 * &lt;/div&gt;
 * </pre>
 */
public abstract class Table extends BaseComponent {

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
	 * 是否编辑模式
	 */
	public abstract boolean isEditMode();

	/**
	 * 是否固定列宽
	 */
	public abstract boolean isFixedMode();

	/**
	 * 是否使用滚动器
	 */
	public abstract boolean isUseScroller();

	/**
	 * 滚动是否可反弹
	 */
	public abstract boolean isBounce();

	/**
	 * 滚动是否使用动量
	 */
	public abstract boolean isMomentum();

	/**
	 * 是否检测DOM改变
	 */
	public abstract boolean isCheckDOMChanges();

	/**
	 * 固定左边列数
	 */
	public abstract int getFixedLeftCols();

	/**
	 * 固定右边列数
	 */
	public abstract int getFixedRightCols();


	/** 获取唯一的标识 */
	@Override
	public String getUniqueId() {
		// The unique id is the name parameter itself and may be null until renderComponent checks
		// it.
		return getName();
	}

	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle requestCycle) {
		if (requestCycle.isRewinding()) {
			return;
		}

		// Both paths add the clipboard plugin script and then table.js, in the same order.
		boolean isAjax = this.isAjaxServiceReuqest(requestCycle);
		if (isAjax) {
			includeScript(writer, "v5/jcl/plugins/zeroclipboard/ZeroClipboard.js", true, false);
			includeScript(writer, "v5/jcl/ui/component/table/table.js", true, false);
		} else {
			this.getPage().addResAfterBodyBegin("v5/jcl/plugins/zeroclipboard/ZeroClipboard.js", true, false);
			this.getPage().addResAfterBodyBegin("v5/jcl/ui/component/table/table.js", true, false);
		}

		String name = this.getName(), className, style;
		// A null name aborts rendering with a localized error, because the element ids and the
		// script key depend on it.
		if (name == null)
			throw new ApplicationRuntimeException(Tapestry.getMessage("Table.name-is-null"), this, null, null);

		className = this.getClassName();
		// Only a null or blank className falls back to "c_table"; no further classes are ever
		// added.
		if (className == null || "".equals(className.trim()))
			className = "c_table";

		style = this.getStyle();
		writer.printRaw("\r\n");
		writer.begin("div");
		writer.attribute("x-wade-uicomponent", "table");
		writer.attribute("name", name);
		writer.attribute("id", name);
		writer.attribute("class", className);

		if (style != null && !"".equals(style.trim()))
			writer.attribute("style", style);
		// Name, id, class and style are excluded because they have already been written above.
		renderInformalParameters(writer, requestCycle, new String[] { "name", "id", "class", "style" });
		writer.printRaw("\r\n");
		{
			// The body div holds the wrapper div, which holds a table tag; the template body is
			// rendered inside that table.
			writer.begin("div");
			writer.attribute("class", "body");
            // scroller
			writer.begin("div");
			writer.attribute("class", "wrapper");

			writer.printRaw("\r\n");
			writer.begin("table");

			writer.printRaw("\r\n");
			// 调用子结构
			this.renderBody(writer, requestCycle);
			writer.printRaw("\r\n");
			writer.end("table");
			writer.printRaw("\r\n");

			writer.end("div"); // wrapper
			writer.printRaw("\r\n");

			writer.end("div"); // body
			writer.printRaw("\r\n");
		}

		// The top pane holds a table with an empty thead and, unlike the four panes after it, has
		// no display:none style.
		writer.begin("div");
		writer.attribute("class", "top");
		writer.printRaw("\r\n");
		{
			writer.begin("table");
			writer.printRaw("\r\n");

			writer.begin("thead");
			writer.end("thead");
			writer.printRaw("\r\n");

			writer.end("table");// table
			writer.printRaw("\r\n");
		}
		writer.end("div");// top
		writer.printRaw("\r\n");

		// Each of the four panes from here on starts hidden through an inline display:none style.
		writer.begin("div");
		writer.attribute("class", "left");
		writer.attribute("style", "display:none");
		writer.printRaw("\r\n");
		{
			writer.begin("table");
			writer.begin("thead");
			writer.end("thead");
			writer.begin("tbody");
			writer.end("tbody");
			writer.printRaw("\r\n");

			writer.end("table"); // table
			writer.printRaw("\r\n");
		}
		writer.end("div"); // left
		writer.printRaw("\r\n");

		writer.begin("div");
		writer.attribute("class", "right");
		writer.attribute("style", "display:none");
		writer.printRaw("\r\n");
		{
			writer.begin("table");
			writer.printRaw("\r\n");

			writer.begin("thead");
			writer.printRaw("\r\n");
			writer.end("thead");
			writer.printRaw("\r\n");

			writer.begin("tbody");
			writer.printRaw("\r\n");
			writer.end("tbody");
			writer.printRaw("\r\n");

			writer.end("table"); // table
			writer.printRaw("\r\n");
		}
		writer.end("div"); // right
		writer.printRaw("\r\n");

		writer.begin("div");
		writer.attribute("class", "leftTop");
		writer.attribute("style", "display:none");
		writer.printRaw("\r\n");
		{
			writer.begin("table");
			writer.printRaw("\r\n");

			writer.begin("thead");
			writer.end("thead");
			writer.printRaw("\r\n");

			writer.begin("tbody");
			writer.printRaw("\r\n");
			writer.end("tbody");
			writer.printRaw("\r\n");

			writer.end("table"); // table
			writer.printRaw("\r\n");
		}
		writer.end("div"); // leftTop
		writer.printRaw("\r\n");

		writer.begin("div");
		writer.attribute("class", "rightTop");
		writer.attribute("style", "display:none");
		writer.printRaw("\r\n");
		{
			writer.begin("table");
			writer.printRaw("\r\n");

			writer.begin("thead");
			writer.end("thead");
			writer.printRaw("\r\n");

			writer.begin("tbody");
			writer.printRaw("\r\n");
			writer.end("tbody");
			writer.printRaw("\r\n");

			writer.end("table"); // table
			writer.printRaw("\r\n");
		}
		writer.end("div"); // rightTop
		writer.printRaw("\r\n");
		
		// This closes the outer container div, so body, top, left, right, leftTop and rightTop are
		// all its direct children.
		writer.end("div");

		boolean editMode = this.isEditMode();
		boolean fixedMode = this.isFixedMode();
		boolean useScroller = this.isUseScroller();
		boolean bounce = this.isBounce();
		boolean momentum = this.isMomentum();
        boolean checkDOMChanges = this.isCheckDOMChanges();

		int fixedLeftCols = this.getFixedLeftCols();
		int fixedRightCols = this.getFixedRightCols();

		// 计算js参数
		StringBuilder options = new StringBuilder();
		// The options always contain disabled:false followed by the six boolean flags in a fixed
		// order; only the column counts are optional.
		options.append("{");
		options.append("disabled:false");
		options.append(",");
		options.append("editMode:" + editMode);
		options.append(",");
		options.append("fixedMode:" + fixedMode);
		options.append(",");
		options.append("useScroller:" + useScroller);
		options.append(",");
		options.append("bounce:" + bounce);
		options.append(",");
		options.append("momentum:" + momentum);
		options.append(",");
		options.append("checkDOMChanges:" + checkDOMChanges);

		// Counts of zero or below are left out. For example, fixedLeftCols 2 and fixedRightCols 0
		// end the options with ",checkDOMChanges:false,fixedLeftCols:2}" when checkDOMChanges is
		// false.
		if (fixedLeftCols > 0) {
			options.append(",");
			options.append("fixedLeftCols:" + fixedLeftCols);
		}

		if (fixedRightCols > 0) {
			options.append(",");
			options.append("fixedRightCols:" + fixedRightCols);
		}

		options.append("}");

		// 初始化js
		StringBuilder initScript = new StringBuilder();
		// For name "table1" this assigns window["table1"], passing the name, a comma and a space,
		// then the options object.
		initScript.append("window[\"" + name + "\"] = new Wade.Table(\"" + name + "\", " + options.toString() + ");\n");

		if (isAjax) {
			this.addScriptContent(writer, initScript.toString());
		} else {
			// The registration key is built from the name, for example "Table_table1_init".
			this.getPage().addScriptBeforeBodyEnd("Table_" + name + "_init", initScript.toString());
		}

	}
}
