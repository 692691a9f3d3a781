/*
 * Renders one tab pane as a div marked x-tabset-it="content", carrying its title in tab_title and
 * its active flag as "true" or "false". Its style is forced hidden unless the caller's style
 * already mentions display, and its body is rendered inside the div.
 */
package com.sylaza.web.v4.tapestry.component.tabset;

import com.valvalio.web.BaseFormComponent;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * <p>
 * 选项卡标签文本区容器
 * <p>
 * 使用在Tabset组件内
 */
public abstract class TabsetContent extends BaseFormComponent {
	/**
	 * 标签标题
	 */
    public abstract String getTitle();
    /**
     * 内容样式
     */
    public abstract String getStyle();

    /**
     * 是否当前活动区
     */
    public abstract boolean isActive();
    

    /**
     * 渲染组件内容
     * 
     * @param writer
     * @param cycle
     */
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        if (cycle.isRewinding())
            return;
        String id = getId();
        
        writer.printRaw("		");
        writer.begin("div");
        writer.attributeRaw("x-tabset-it", "content");
        writer.attributeRaw("tab_title", this.getTitle());
        
        writer.attributeRaw("active", ( this.isActive()?"true":"false" ));
        
        // Examples: "height:100px" becomes "height:100px;display:none;", "color:red;display:block"
        // is kept as is, and null or empty becomes "display:none".
        String style = getStyle();
        if (style != null && !"".equals(style)) {
            if (style.indexOf("display") < 0) {
                if (!style.endsWith(";"))
                    style += ";";
                style += "display:none;";
            }
        } else
            style = "display:none";
        writer.attributeRaw("style", style);   
        // "style" is excluded because it was already written above; passing it through would
        // duplicate the attribute.
        this.renderInformalParameters(writer, cycle,new String[]{"style"});
        this.renderBody(writer, cycle);
        writer.end("div");
    }

}
