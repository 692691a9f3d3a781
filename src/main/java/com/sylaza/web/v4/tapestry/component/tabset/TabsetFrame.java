/*
 * Renders one tab pane as an iframe marked x-tabset-it="iframe". It writes the resolved id as both
 * id and name, the title, the active flag and frameborder "no". The optional page, listener,
 * params and subsys values become attributes only when present. No src attribute is written here.
 * The same hidden-by-default style rule as the content pane applies.
 */
package com.sylaza.web.v4.tapestry.component.tabset;

import com.valvalio.web.BaseFormComponent;

import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * <p>
 * 选项卡标签iframe
 * <p>
 * 使用在Tabset组件内,iframe为内容,用于加载动态页面
 */
public abstract class TabsetFrame extends BaseFormComponent {
	/**
	 * 标签标题
	 */
    public abstract String getTitle();
    /**
     * 内容样式
     */
    public abstract String getStyle();
    
	
	/**
	 * 页面名称
	 */
    public abstract String getPageName();
	
	/**
	 * 调用的触发监听函数名称
	 */
    public abstract String getListenerName();
	/**
	 * 参数
	 */
    public abstract String getParams();
	/**
	 * 子系统标识
	 */
    public abstract String getSubsys();
	
	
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
        // id
        IBinding idBinding = getBinding("id");
        // A non-blank "id" binding overrides the component id; a blank one leaves getId() in
        // place.
        if (idBinding != null && !Tapestry.isBlank(idBinding.getString())) {
            id = idBinding.getString();
        }
        // Every "$" is replaced with "F-", e.g. "$TabsetFrame" becomes "F-TabsetFrame"; the result
        // is used for both the id and name attributes.
        id = id.replaceAll("\\$", "F-");
        
        writer.printRaw("		");
        writer.begin("iframe");
        writer.attributeRaw("id", id);
        writer.attributeRaw("name", id);
        writer.attributeRaw("x-tabset-it", "iframe");
        writer.attributeRaw("tab_title", this.getTitle());
        writer.attributeRaw("active", ( this.isActive()?"true":"false" ));
        writer.attributeRaw("frameborder", "no");
        String page = getPageName();
        String listener = getListenerName();
        String params = getParams();
        String subsys = getSubsys();
        // Each of these four attributes is omitted entirely when its value is null or empty,
        // rather than written blank.
        if( page != null && !"".equals(page) ){
            writer.attributeRaw("page", page);
        }
        if( listener != null && !"".equals(listener) ){
            writer.attributeRaw("listener", listener);
        }
        if( params != null && !"".equals(params) ){
            writer.attributeRaw("params", params);
        }
        if( subsys != null && !"".equals(subsys) ){
            writer.attributeRaw("subsys", subsys);
        }
        
        // Example: "width:100%" becomes "width:100%;display:none;". A style containing "display"
        // anywhere is left untouched, and null or empty becomes "display:none".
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
        // "style" is skipped here since it was written just above.
        this.renderInformalParameters(writer, cycle,new String[]{"style"});
        writer.end("iframe");
    }

}
