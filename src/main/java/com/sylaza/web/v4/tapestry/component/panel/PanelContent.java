/*
 * Renders one accordion section of a Panel: an outer c_acc div carrying the title and flags, a
 * title bar with a link, and a c_accContent div that holds the component body. Marking the section
 * active adds c_acc-on, which shows its content.
 */
package com.sylaza.web.v4.tapestry.component.panel;

import com.valvalio.web.BaseFormComponent;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * 自定义panel面板内容组件。
 */
public abstract class PanelContent extends BaseFormComponent
{
    /**
     * panel标题
     * 
     * @return title
     */
    public abstract String getTitle();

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
        writer.attributeRaw("x_panel_type", "content");
        writer.attributeRaw("panel_title", getTitle());
        writer.attributeRaw("active", isActive() ? "true" : "false");
        writer.attributeRaw("class", isActive() ? "c_acc c_acc-on" : "c_acc");
        writer.attributeRaw("keepOpen", isKeepOpen() ? "true" : "false");
        String titleFn = getTitleFn();
        // titleFn adds both an attribute and an empty div with class fn inside the title bar.
        if (titleFn != null && !"".equals(titleFn))
        {
            writer.attributeRaw("titleFn", titleFn);
        }
        // Informal parameters go on the outer div, after the fixed attributes.
        this.renderInformalParameters(writer, cycle);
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
        writer.printRaw(">\r\n");
        this.renderBody(writer, cycle);
        writer.printRaw("		</div>\r\n");
        writer.end("div");
    }
}
