/*
 * Renders a client-side tree widget that loads its own nodes. Outside a form rewind it registers
 * tree.js, writes an empty container div and emits a script that creates a global tree object with
 * Wade.tree from a config literal built from the component's parameters. On an Ajax request the
 * scripts go inline and the initial load runs at once. On a full page render the config is placed
 * after body begin and the initial load is queued before body end.
 */
package com.sylaza.web.v4.tapestry.component.tree;

import com.valvalio.common.data.IData;
import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseFormComponent;

import org.apache.tapestry.IActionListener;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * Tapestry supplies the abstract getters below from the component's bound parameters;
 * renderComponent only reads them.
 */
public abstract class Tree extends BaseFormComponent {
	public abstract String getPageName();

	/**
	 * Returned as Object so either an IActionListener, whose toString() becomes the listener text,
	 * or a plain String is accepted; any other type leaves the listener empty.
	 */
	public abstract Object getListenerName();

	public abstract String getComponentId();

	public abstract String getClassName();

	public abstract String getMethodName();

	public abstract String getIconDir();

	public abstract boolean isShowCheckBox();

	public abstract String getCheckBoxName();

	public abstract String getCheckBoxType();

	public abstract boolean isSearch();

	public abstract boolean isFolder();

	public abstract boolean isAsync();

	/**
	 * Accepts an IData or a URL-style parameter string parsed by Utility.getURLParams; any other
	 * type adds no parameters.
	 */
	public abstract Object getParams();

	public abstract String getCheckBoxAction();

	public abstract String getTextAction();

	public abstract String getInitAfterAction();

	public abstract String getExpandPath();

	public abstract boolean isInit();

	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		// The rewind pass produces no markup and no scripts.
		if (cycle.isRewinding()) {
			return;
		}

		// Ajax responses carry tree.js and the scripts inline; full page renders hand them to the
		// page to place around the body.
		boolean isAjax = isAjaxServiceReuqest(cycle);
		if (isAjax) {
			this.includeScript(writer, "v4/component/tree/tree.js", true, false);
		} else {
			this.getPage().addResAfterBodyBegin("v4/component/tree/tree.js", true, false);
		}

		String id = null;
		IBinding idBinding = getBinding("id");
		if (idBinding != null) {
			id = idBinding.getString();
		}
		// An empty or missing id binding falls back to the component id, which names both the
		// container and the global object: id orgTree gives div orgTree_ct and window.orgTree.
		if (id == null || "".equals(id)) {
			id = getId();
		}

		String page = getPageName();
		String listener = null;
		String componentId = getComponentId();
		String clazz = getClassName();
		String method = getMethodName();

		boolean init = isInit();

		Object listenerName = getListenerName();

		if (listenerName != null) {
			if (listenerName instanceof IActionListener) {
				listener = listenerName.toString();
			} else if (listenerName instanceof String) {
				listener = (String) listenerName;
			}
		}

		// Without any data source the tree cannot load, so skip the initial load
		if ((listener == null || "".equals(listener)) && (componentId == null || "".equals(componentId)) &&
				(clazz == null || "".equals(clazz)) && (method == null || "".equals(method))) {
			init = false;
		}

		String iconDir = this.getIconDir();
		boolean showCheckBox = this.isShowCheckBox();
		String checkBoxName = this.getCheckBoxName();
		String checkBoxType = this.getCheckBoxType();
		boolean search = this.isSearch();
		boolean folder = this.isFolder();
		boolean async = this.isAsync();
		String checkBoxAction = this.getCheckBoxAction();
		String textAction = this.getTextAction();
		String initAfterAction = this.getInitAfterAction();
		String expandPath = this.getExpandPath();

		// Only the style block depends on iconDir being non-null; the config below still writes
		// iconDir as "" when it is null.
		if (iconDir != null) {
			writer.printRaw(TreeFactory.getStyleStr(iconDir));
		}

		writer.begin("div");
		writer.attribute("id", id + "_ct");

		renderInformalParameters(writer, cycle);

		writer.end("div");

		// Strings go between double quotes as given and booleans unquoted; each optional key is
		// added only when non-empty and starts with a comma, which works because the fixed keys
		// always come first.
		StringBuilder config = new StringBuilder();
		config.append("{");
		config.append("iconDir:\"" + (iconDir == null ? "" : iconDir) + "\"");
		config.append(",");
		config.append("isShowCheckBox:" + showCheckBox);
		config.append(",");
		config.append(
				"checkBoxName:\"" + (checkBoxName != null && !"".equals(checkBoxName) ? checkBoxName : id) + "\"");
		config.append(",");
		// Only the exact value "radio" selects radio buttons; null or any other value becomes
		// "checkbox".
		config.append("checkBoxType:\"" + (checkBoxType != null && "radio".equals(checkBoxType) ? "radio" :
				"checkbox") + "\"");
		config.append(",");
		config.append("isSearch:" + search);
		config.append(",");
		config.append("isFolder:" + folder);
		config.append(",");
		config.append("isAsync:" + async);

		if (page != null && !"".equals(page)) {
			config.append(",");
			config.append("page:\"" + page + "\"");
		}

		if (listener != null && !"".equals(listener)) {
			config.append(",");
			config.append("listener:\"" + listener + "\"");
		}

		if (componentId != null && !"".equals(componentId)) {
			config.append(",");
			config.append("componentId:\"" + componentId + "\"");
		}

		if (clazz != null && !"".equals(clazz)) {
			config.append(",");
			config.append("clazz:\"" + clazz + "\"");
		}

		if (method != null && !"".equals(method)) {
			config.append(",");
			config.append("method:\"" + method + "\"");
		}

		if (expandPath != null && !"".equals(expandPath)) {
			config.append(",");
			config.append("expandPath:\"" + expandPath + "\"\n");
		}

		if (checkBoxAction != null && !"".equals(checkBoxAction)) {
			config.append(",");
			config.append("checkBoxAction:\"" + checkBoxAction + "\"\n");
		}
		if (textAction != null && !"".equals(textAction)) {
			config.append(",");
			config.append("textAction:\"" + textAction + "\"\n");
		}
		if (initAfterAction != null && !"".equals(initAfterAction)) {
			config.append(",");
			config.append("initAfterAction:\"" + initAfterAction + "\"\n");
		}

		config.append("}");

		StringBuilder script = new StringBuilder();
		// For id orgTree this yields window.orgTree=Wade.tree("orgTree",{...}); and it must come
		// before the setParam and init calls that use window.orgTree.
		script.append("window." + id + "=Wade.tree(\"" + id + "\"," + config.toString() + ");\r\n");

		Object params = this.getParams();
		if (params != null) {
			IData paramData = null;
			if (params instanceof IData) {
				paramData = (IData) params;
			} else if (params instanceof String) {
				paramData = Utility.getURLParams((String) params);
			}

			if (paramData != null) {
				// paramData.toString() is written into the script as the collection Wade.each
				// walks, copying each entry onto the tree with setParam.
				script.append("Wade.each(" + paramData.toString() + ",function(k,v){\n");
				script.append("window." + id + ".setParam(k,v);\n");
				script.append("});\n");
			}
		}

		if (isAjax) {
			StringBuilder initScript = new StringBuilder();
			initScript.append(script.toString());
			// The Ajax branch clears the tree with empty(true) and then calls init() right after
			// the config, all in one script block.
			if (init) {
				initScript.append("window." + id + ".empty(true);\r\n");
				initScript.append("window." + id + ".init();\r\n");
			}

			this.addScriptContent(writer, initScript.toString());
		} else {
			// The config is stored under id_config; init, wrapped in Wade(function(){...}), is
			// queued under id_init only when init survived the data source check.
			this.getPage().addScriptAfterBodyBegin(id + "_config", script.toString());

			StringBuilder initScript = new StringBuilder();
			initScript.append("Wade(function(){\r\n");
			initScript.append("\t window." + id + ".init();\r\n");
			initScript.append("});\r\n");

			if (init) {
				this.getPage().addScriptBeforeBodyEnd(id + "_init", initScript.toString());
			}
		}

	}

}
