/*
 * Renders a table element around its body and registers the script that builds the client table
 * object, window.Table_<id> = new Wade.<getTable()>(id, settings). Subclasses can change the extra
 * script file, the client table type and the extra settings through getScriptUrl, getTable and
 * appendSettings. An optional contextMenu string is turned into Wade.addContextMenu calls. It also
 * binds a handler to the first tbody and a document click handler that hides the menu. In an ajax
 * request the script is written inline; otherwise it is registered to run before the body ends.
 */
package com.sylaza.web.v4.tapestry.component.table;

import com.valvalio.web.BaseFormComponent;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * 表格组件
 * 
 */
public abstract class Table extends BaseFormComponent {
    
    public abstract String getContextMenu();
    public abstract String getRowClick();
    public abstract String getRowDBClick();
    public abstract String getColumnClick();
    public abstract String getColumnDBClick();
    public abstract String getSettings();

    /* (non-Javadoc)
     * @see org.apache.tapestry.AbstractComponent#renderComponent(org.apache.tapestry.IMarkupWriter, org.apache.tapestry.IRequestCycle)
     */
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        if (cycle.isRewinding()) {
            return;
        }

    	boolean isAjax = isAjaxServiceReuqest(cycle);
    	if(isAjax){
    		this.includeScript(writer, "v4/component/table/table.js", true, false);
    		// A subclass script, when given, is loaded after table.js.
    		if(StringUtils.isNotBlank(getScriptUrl()))this.includeScript(writer, this.getScriptUrl(), true, false);
    	}else{
    		this.getPage().addResAfterBodyBegin("v4/component/table/table.js", true, false);
    		if(StringUtils.isNotBlank(getScriptUrl()))this.getPage().addResAfterBodyBegin(this.getScriptUrl(), true, false);
    	}
        String name = null;
        IBinding nameBinding = getBinding("name");
		if (nameBinding != null&&nameBinding.getString()!=null) 
			name = nameBinding.getString();
		if (Tapestry.isBlank(name)) 
			name = getId().replaceAll("\\$", "T_");
		String id = null;
		IBinding idBinding = getBinding("id");
		if (idBinding != null&&idBinding.getString()!=null) 
			id = idBinding.getString();
		if(id==null||"".equals(id)) id = name;
		String table = getTable();
		writer.begin("table");
		// selected="-1" is written first, followed by informal parameters other than name and id.
		writer.attribute("selected", "-1");
		this.renderInformalParameters(writer, cycle, new String[]{"name","id"});
		writer.attribute("name", name);
		writer.attribute("id", id);
		this.renderBody(writer, cycle);
		writer.end("table");
		
		StringBuilder script = new StringBuilder();
		// The menu registration sits inside if (!window.Table_<id>), so it runs only while that
		// object does not yet exist. Later ajax renders of the same id skip it.
		script.append("if (!window.Table_"+id+") { \n");
		if(!Tapestry.isBlank(this.getContextMenu())){
			script.append("Wade(document).ready(function(){\r\n"); 
			// contextMenu is a comma-separated list of colon-separated groups. For example,
			// "m1:Delete:doDel" gives Wade.addContextMenu('m1','Delete', function(e){doDel(e);}),
			// "m2:doX" gives the two-argument form, and groups with any other number of parts are
			// skipped.
			String[] groups = this.getContextMenu().split(",");
			String[] menuParams;
			for(String group:groups){
				menuParams = group.split(":");
				if(menuParams.length==3){
					script.append("Wade.addContextMenu('");
					script.append(menuParams[0]);
					script.append("','");
					script.append(menuParams[1]);
					script.append("', function(e){");
					script.append(menuParams[2]);
					script.append("(e);});\n");
				}else if(menuParams.length==2){
					script.append("Wade.addContextMenu('");
					script.append(menuParams[0]);
					script.append("', function(e){");
					script.append(menuParams[1]);
					script.append("(e);});\n");
				}
			}
			script.append("});\r\n");
		}
		script.append("}\n");
		// The constructor is outside the guard, so window.Table_<id> is rebuilt on every render.
		script.append("window.Table_");
		script.append(id);
		script.append(" = new Wade.");
		script.append(table);
		script.append("('");
		script.append(id);
		script.append("', ");
		script.append(setupTable(id));
		script.append(");\n");
		
		if(!Tapestry.isBlank(this.getContextMenu())){
			// The contextmenu handler goes only on the first tbody; a table without one gets an
			// alert instead.
			script.append("if (Wade('#"+id+" tbody:first').length) {");
			script.append("Wade('#"+id+" tbody:first').bind('contextmenu', function(e){Wade.");
			script.append(table);
			script.append(".fn.addContextMenu('");
			script.append(id);
			script.append("', e);Wade.showContextMenu(e);return false;});\n");
			script.append("}else{alert('no tbody element at the ");
			script.append(table);
			script.append("');}");
		}
		
		StringBuilder scriptHideMenu = new StringBuilder();
		if(!Tapestry.isBlank(this.getContextMenu())){
			// Bound once per id, as the table is built again on each ajax render.
			scriptHideMenu.append("if (!window.Table_"+id+"_hideMenu) { window.Table_"+id+"_hideMenu = true;\n");
			scriptHideMenu.append("Wade(document).click(function(e){\n");
			scriptHideMenu.append("Wade.hideContextMenu(e);\n");
			scriptHideMenu.append("});\n}\n");
		}
		// The hide-menu script is appended after the init script in both paths, and the ajax path
		// adds a newline between the two.
		if(isAjax)this.addScriptContent(writer, script.append("\n").append(scriptHideMenu).toString());
		else this.getPage().addScriptBeforeBodyEnd(id+"_init",script.append(scriptHideMenu).toString());
    }
    
    /**
     * 子类可覆盖此方法，引入额外的脚本文件
     */
    protected String getScriptUrl(){
    	
    	// An empty string means no extra script is loaded, because the render loads it only when
    	// isNotBlank.
    	return "";
    	
    }
    /**
     * 子类可覆盖此方法，指定前台Wade中的表格对象名
     */
	protected String getTable() {
		// The default makes the generated script call new Wade.table(...).
		return "table";
	}
	
	/**
     * 此方法可以用于全盘修改参数setting的取值方式<br/>
     * 根据业务在使用时修改setting方法，修改这个方法
     */
    protected String appendSettings() {
    	// A blank value adds nothing to the settings object.
    	return "";
	}
	
	/**
	 * Builds the settings object literal. The raw settings come first, then appendSettings, each
	 * followed by a comma when it does not end with one. The click handlers are added as unquoted
	 * expressions, and 'name' closes the object. For example, settings "a:1", rowClick "onRow" and
	 * id t1 give {a:1,'row_click_event':onRow,'name':'Table_t1'}.
	 */
	private String setupTable(String id) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		if(!Tapestry.isBlank(getSettings())) {
			sb.append(getSettings());
			if(!getSettings().endsWith(",")){
				sb.append(",");
			}
		}
		if(!Tapestry.isBlank(appendSettings())) {
			sb.append(appendSettings());
			if(!appendSettings().endsWith(",")){
				sb.append(",");
			}
		}
		if(!Tapestry.isBlank(getRowClick()))
			sb.append("'row_click_event':").append(getRowClick()).append(",");
		if(!Tapestry.isBlank(getRowDBClick()))
			sb.append("'row_dblclick_event':").append(getRowDBClick()).append(",");
		if(!Tapestry.isBlank(getColumnClick()))
			sb.append("'column_click_event':").append(getColumnClick()).append(",");
		if(!Tapestry.isBlank(getColumnDBClick()))
			sb.append("'column_dblclick_event':").append(getColumnDBClick()).append(",");
		sb.append("'name':'Table_").append(id).append("'}");
		return sb.toString();
	}
    
}
