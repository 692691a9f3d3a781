/*
 * Renders one accordion section of a Panel whose content is an iframe instead of the component
 * body. The outer div and title bar match PanelContent except for the iframe type marker. The
 * content div holds a hidden iframe whose id and name come from the id binding or the component
 * id. No src is written: the target is carried by page, listener, params and subsys attributes,
 * each written only when non-empty.
 */
package com.sylaza.web.v4.tapestry.component.panel;

import com.valvalio.web.BaseFormComponent;

import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * 面板多页签组件，一个独立的iframe。
 */
public abstract class PanelFrame extends BaseFormComponent
{
    /**
     * panel标题
     * 
     * @return title
     */
    public abstract String getTitle();

    /**
     * iframe页面
     * 
     * @return pageName
     */
    public abstract String getPageName();

    /**
     * iframe监听
     * 
     * @return listenerName
     */
    public abstract String getListenerName();

    /**
     * @return params
     */
    public abstract String getParams();

    /**
     * @return subsys
     */
    public abstract String getSubsys();

    /**
     * panel Acc高度
     * 
     * @return height
     */
    public abstract String getHeight();

    /**
     * @return titleFn
     */
    public abstract String getTitleFn();

    /**
     * @return active
     */
    public abstract boolean isActive();

    /**
     * @return keepOpen
     */
    public abstract boolean isKeepOpen();

    @Override
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
    {
        if (cycle.isRewinding())
            return;
        writer.printRaw("	");
        writer.begin("div");
        // The iframe type marks this section apart from PanelContent's content type.
        writer.attributeRaw("x_panel_type", "iframe");
        writer.attributeRaw("panel_title", getTitle());
        writer.attributeRaw("active", isActive() ? "true" : "false");
        writer.attributeRaw("class", isActive() ? "c_acc c_acc-on" : "c_acc");
        writer.attributeRaw("keepOpen", isKeepOpen() ? "true" : "false");
        String titleFn = getTitleFn();
        if (titleFn != null && !"".equals(titleFn))
        {
            writer.attributeRaw("titleFn", titleFn);
        }
        // Unlike PanelContent, informal parameters are not put on the outer div; they go on the
        // iframe.
        writer.printRaw("\n		<div class=\"c_accTitle\">\r\n");
        writer.printRaw("			<a x_panle_ct=\"title\" href=\"#nogo\" class=\"text e_center\">"
                + getTitle() + "</a>\r\n");
        // 处理生成手风琴面板title中链接
        if (titleFn != null && !"".equals(titleFn))
        {
            writer.printRaw("			<div class=\"fn\">\r\n");
            writer.printRaw("			</div>\r\n");
        }
        writer.printRaw("		</div>\r\n");
        writer.printRaw("		<div x_panle_ct=\"content\" class=\"c_accContent\"");
        // 处理获取高度
        String height = getHeight();
        // Digits gain px, e.g. 200 becomes 200px, and null becomes 100%.
        if (height != null)
        {
            if (height.matches("[\\d]+"))
                height = height + "px";
        }
        else
        {
            height = "100%";
        }
        writer.printRaw(" style=\"height:" + height + ";\"");
        writer.printRaw(" height=\"" + height + "\"");
        // 处理getListenerName,getParams,getPageName,getSubsys
        writer.printRaw(">\r\n");
        String id = this.getId();
        IBinding idBinding = getBinding("id");
        // A non-blank id binding takes precedence over the component id; blank bindings are
        // ignored.
        if (idBinding != null && !Tapestry.isBlank(idBinding.getString()))
            id = idBinding.getString();
        // Every $ is replaced with F-, e.g. $a$b becomes F-aF-b, which keeps $ out of the iframe
        // id and name.
        id = id.replaceAll("\\$", "F-");
        writer.printRaw("			");
        writer.begin("iframe");
        writer.attributeRaw("id", id);
        writer.attributeRaw("name", id);
        writer.attributeRaw("frameborder", "no");
        String page = getPageName();
        String listener = getListenerName();
        String params = getParams();
        String subsys = getSubsys();
        if (page != null && !"".equals(page))
        {
            writer.attributeRaw("page", page);
        }
        if (listener != null && !"".equals(listener))
        {
            writer.attributeRaw("listener", listener);
        }
        if (params != null && !"".equals(params))
        {
            writer.attributeRaw("params", params);
        }
        if (subsys != null && !"".equals(subsys))
        {
            writer.attributeRaw("subsys", subsys);
        }
        // The iframe starts hidden and fills its content div.
        writer.attributeRaw("style", "width:100%;height:100%;display:none;");
        // style is excluded from the informal parameters because it is set just above.
        this.renderInformalParameters(writer, cycle, new String[] { "style" });
        writer.end("iframe");
        writer.printRaw("		</div>\r\n");
        writer.end("div");
    }
}
