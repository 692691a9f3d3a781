/*
 * Renders a tree widget as an empty placeholder div plus a script that creates, or reuses, a
 * client-side Wade.Tree stored in window under the component's name. The script receives a
 * JavaScript object literal built from the component's abstract parameter getters. During an Ajax
 * service request, the tree script file and the init script are written straight into the
 * response. Otherwise both are registered with the page, to be emitted near the start and the end
 * of the body. Nothing is rendered while the request cycle is rewinding, and a null name aborts
 * rendering with an ApplicationRuntimeException.
 */
package com.sylaza.web.v5.tapestry.component.tree;

import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseComponent;

import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IActionListener;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * Tree列表主类
 * 
 */
public abstract class Tree extends BaseComponent { 
	
    public abstract String getName();
	 
    public abstract String getClassName();
	
	public abstract String getStyle();
	
	public abstract String getPageName();
	
	public abstract Object getListenerName();
	
	public abstract String getComponentId();

	public abstract String getHandlerClazz();
	
	public abstract String getHandlerMethod();

	public abstract boolean isShowCheckBox();
	
	public abstract String getCheckBoxName();
	
	public abstract String getCheckBoxType();
	
	public abstract boolean isSearch();

	public abstract boolean isFolder();
	
	public abstract boolean isAsync();
	
	public abstract Object getParams();
	
	public abstract String getExpandPath();
	
	public abstract boolean isInit();

	public abstract boolean isNodataWarning();
	
	/**
	 * The name serves as the unique id, the div's DOM id and the window variable, so all three
	 * always match.
	 */
	public String getUniqueId() {
		return getName();
	}
	
	@SuppressWarnings({ "unchecked" })
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {

		// The rewind phase replays a request and produces no markup, so the tree is skipped
		// entirely.
		if (cycle.isRewinding()) {
			return;
		}
		
		// An Ajax response has no page body to register resources with, so the script goes inline;
		// a full page render defers it to the page instead.
		boolean isAjax = isAjaxServiceReuqest(cycle);
		if(isAjax){
			includeScript(writer, "v5/jcl/ui/component/tree/tree.js", true, false);
		}else{
			this.getPage().addResAfterBodyBegin("v5/jcl/ui/component/tree/tree.js", true, false);
		}
		
		String name = this.getName();

		if (name == null) {
			throw new ApplicationRuntimeException(Tapestry.getMessage("Tree.name-is-null"), this, null, null);
		}

		String className = this.getClassName();
		// A null or blank class name falls back to "c_tree".
		if(className == null || "".equals(className.trim())) className = "c_tree";
		String style = this.getStyle();
		
		String page = this.getPageName();
		String listener = null;
		String componentId = this.getComponentId();
		String clazz = this.getHandlerClazz();
		String method = this.getHandlerMethod();
		boolean init = this.isInit();
		Object listenerName = this.getListenerName();
		if(listenerName != null){
			// An IActionListener is passed to the client through its toString(); any type other
			// than IActionListener or String leaves listener null.
			if(listenerName instanceof IActionListener) listener = listenerName.toString();
			else if(listenerName instanceof String) listener = (String)listenerName;
		}
		// When listener, componentId, clazz and method are all null or blank, the client has no
		// data source to call, so init is forced off whatever isInit() returned.
		if((listener == null || "".equals(listener.trim())) && ((componentId == null || "".equals(componentId.trim())) && ((clazz == null || "".equals(clazz.trim())) && (method == null || "".equals(method.trim()))))){
			init = false;
		}
		
		boolean showCheckBox = this.isShowCheckBox();
		String checkBoxName = this.getCheckBoxName();
		String checkBoxType = this.getCheckBoxType();
		boolean search = this.isSearch();
		boolean folder = this.isFolder();
		boolean async = this.isAsync();
		
		boolean nodataWarning = this.isNodataWarning();
		
		String expandPath = this.getExpandPath();

		writer.begin("div");
		writer.attribute("x-wade-uicomponent", "tree");
		writer.attribute("id", name);
		writer.attribute("class", className);
		if(style != null && !"".equals(style.trim())) writer.attribute("style",style);
		// Informal parameters become extra div attributes, except id, name, style and params,
		// which are handled explicitly.
		renderInformalParameters(writer, cycle, new String[] { "id", "name", "style", "params" });
		writer.end("div");

		StringBuilder config = new StringBuilder();
		config.append("{");
			config.append("isShowCheckBox:" + showCheckBox);
			config.append(",");
			// A blank checkbox name falls back to the tree name.
			config.append("checkBoxName:\"" + (checkBoxName != null && !"".equals(checkBoxName.trim()) ? checkBoxName:name) + "\"");
			config.append(",");
			// Only the exact string "radio" selects radio buttons; for example "Radio", null or
			// anything else yields "checkbox".
			config.append("checkBoxType:\"" + (checkBoxType != null && "radio".equals(checkBoxType) ? "radio" : "checkbox") + "\"");
			config.append(",");
			config.append("isSearch:" + search);
			config.append(",");
			config.append("isFolder:" + folder);
			config.append(",");
			config.append("isAsync:" + async);
			config.append(",");
			config.append("isNodataWarning:" + nodataWarning);
			
			// Each optional key is appended only when its value is non-blank, with a leading
			// comma, so the literal stays well-formed after the fixed boolean keys.
			if(page != null && !"".equals(page.trim())){
				config.append(",");
				config.append("page:\"" + page + "\"");
			}
			if(listener != null && !"".equals(listener.trim())){
				config.append(",");
				config.append("listener:\"" + listener + "\"");
			}
			if(componentId != null && !"".equals(componentId.trim())){
				config.append(",");
				config.append("componentId:\"" + componentId + "\"");
			}
			if(clazz != null && !"".equals(clazz.trim())){
				config.append(",");
				config.append("clazz:\"" + clazz + "\"");
			}
			if(method != null && !"".equals(method.trim())){
				config.append(",");
				config.append("method:\"" + method + "\"");
			}
			if(expandPath != null && !"".equals(expandPath.trim())){
				config.append(",");
				config.append("expandPath:\"" + expandPath + "\"");
			}
			Object params = this.getParams();
			if(params != null){
				Map<String,Object> paramData = null;
				// A Map is used as is, and a String is parsed by Utility.getURLParams. Other
				// types, and an empty result, add no params key.
				if(params instanceof Map) paramData = (Map<String,Object>)params;
				else if(params instanceof String) paramData = Utility.getURLParams((String)params);
				if(paramData != null && paramData.size() > 0){
					config.append(",");
					config.append("params:" + JSONObject.fromObject(paramData).toString());
				}
			}
		config.append("}");
		StringBuilder initScript = new StringBuilder();
		// An existing Wade.Tree under this name is kept rather than recreated, so re-rendering the
		// component does not replace the client object.
		initScript.append("if(!window[\"" + name + "\"] || !(window[\"" + name + "\"] instanceof Wade.Tree)){\n");
		initScript.append("\twindow[\"" + name + "\"] = new Wade.Tree(\"" + name + "\"," + config.toString() + ");\n");
		initScript.append("}\n");
		if(isAjax){
			// On an Ajax re-render the reused tree is emptied before any reload, so nodes from the
			// earlier render are cleared.
			initScript.append("window[\"" + name + "\"].empty();\n");
		}
		if(init){
			initScript.append("window[\"" + name + "\"].init();\n");
		}
		if(isAjax){
			addScriptContent(writer, initScript.toString());
		}else{
			// The page stores the script under the key "Tree" plus the name, so each tree name has
			// its own entry.
			this.getPage().addScriptBeforeBodyEnd("Tree" + name + "_init", initScript.toString());
		}
		initScript.append("});\r\n");
	}

}
