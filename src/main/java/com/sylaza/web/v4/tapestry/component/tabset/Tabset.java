/*
 * Renders a tab container. On any render that is not a rewind it loads tabset.js, inline for Ajax
 * requests and queued on the page otherwise. It then resolves the id and writes an outer div
 * holding an empty tab strip, then a content div through renderBody that wraps the nested body.
 * Last it registers a script that creates window.<id> via Wade.tabset and installs its
 * switchAction. The tabsetId field carries the resolved id from renderComponent to renderBody, so
 * renderBody must run after renderComponent has set it.
 */
package com.sylaza.web.v4.tapestry.component.tabset;

import com.valvalio.web.BaseFormComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * <p>
 * 选项卡组件
 * <p>
 * 提供一个选项卡切换控件
 */
public abstract class Tabset extends BaseFormComponent {

    /** The resolved id, for the content div that renderBody writes. */
    private String tabsetId;

    /**
     * 切换函数
     */
    public abstract String getSwitchAction();

    public abstract String getTabStyle();


    /**
     * 渲染组件内容
     * 
     * @param writer
     * @param cycle
     */
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        if (cycle.isRewinding())
            return;
        boolean isAjax = isAjaxServiceReuqest(cycle);
        if (isAjax)
            includeScript(writer, "v4/component/tabset/tabset.js", true, false);
        else
            getPage().addResAfterBodyBegin("v4/component/tabset/tabset.js", true, false);
        String id = null;
        // id
        IBinding idBinding = getBinding("id");
        // A blank "id" binding counts as unset and falls back to getId(). Any id beginning with
        // "$" is rejected, because the id becomes a JavaScript global name (window.<id>) and the
        // DOM id.
        if (idBinding != null && !Tapestry.isBlank(idBinding.getString())) {
            id = idBinding.getString();
        }
        if (id == null || "".equals(id))
            id = getId();
        if (id == null || "".equals(id) || id.startsWith("$"))
            throw new ApplicationRuntimeException("Tabset:component id is required");
        
        String tabStyle = this.getTabStyle();
        // A null or empty tabStyle falls back to the "c_tab" CSS class.
        if (tabStyle == null || "".equals(tabStyle)){
        	tabStyle = "c_tab";
        }
        String switchAction = this.getSwitchAction();
        writer.begin("div");
        writer.attributeRaw("id", id);
        writer.attributeRaw("x-tabset", id);
        renderInformalParameters(writer, cycle);
        // 外部
        writer.printRaw("	<div id=\"" + id + "_tab\" class=\"" + tabStyle + "\" x-tabset-ct=\"tab\">\r\n");
        // 标签
        writer.printRaw("		<ul>\r\n");
        writer.printRaw("		</ul>\r\n");
        writer.printRaw("	</div>\r\n");
        // 文本区
        tabsetId = id;
        this.renderBody(writer, cycle);
        writer.end("div");
        
        StringBuilder script = new StringBuilder();
        script.append("window."+id+"=Wade.tabset(\""+id+"\");\n");
        script.append("window."+id+".switchAction=function(ptitle,title){\n");
        // Example: switchAction "check(title)" is trimmed and written as "return check(title);",
        // so the trailing "return true;" only runs when no switchAction is set.
        if( switchAction !=null && !"".equals(switchAction) ){
        	switchAction = switchAction.trim();
        	script.append("	return "+switchAction+(switchAction.endsWith(";")?"":";")+"\n");
        }
        script.append("	return true;\n");
        script.append("};\n");
        
		// On a full page the script is keyed "Tabset_" + id, so each id registers one script
		// entry.
		if (isAjax)
			this.addScriptContent(writer,script.toString());
		else
			getPage().addScriptBeforeBodyEnd("Tabset_" + id, script.toString());
        
    }
    
    public void renderBody(IMarkupWriter writer, IRequestCycle cycle){
        // 文本内容区
        writer.printRaw("	<div id=\"" + tabsetId + "_content\" class=\"c_tabContent\" x-tabset-ct=\"content\">");
    	super.renderBody(writer, cycle);
        writer.printRaw("	</div>\r\n");
    }

    /**
     * cleanup
     * 
     * @param cycle
     */
    protected void cleanupAfterRender(IRequestCycle cycle) {
        super.cleanupAfterRender(cycle);
    }

}
