/*
 * Renders the outer div of an accordion panel and the script that turns it into a Wade.panel
 * object. The div's id is resolved from the id binding, the component id or the name, and its size
 * comes from width and height. The body renders child sections such as PanelContent and PanelFrame
 * inside the div. The script defines window.Panel_{id} and its switchAction hook, and is written
 * inline for Ajax requests or queued before the body end otherwise.
 */
package com.sylaza.web.v4.tapestry.component.panel;

import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseFormComponent;

import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * 自定义面板组件。面板组件能包含多个手风琴面板
 * 手风琴面板通过css控制样式，当样式类c_acc-on作用于手风琴元素时，将显示手风琴内容，否则，手风琴内容不可见。
 */
public abstract class Panel extends BaseFormComponent
{
    /**
     * dyPanel id
     * 
     * @return dyPanel id
     */
    public abstract String getName();

    public abstract String getClassName();

    public abstract String getSwitchAction();

    /**
     * @return width
     */
    public abstract String getWidth();

    /**
     * @return height
     */
    public abstract String getHeight();

    /**
     * @return openAll
     */
    public abstract boolean isOpenAll();

    /**
     * @return closeAll
     */
    public abstract boolean isCloseAll();

    /**
     * @return showScroll
     */
    public abstract boolean isShowScroll();

    @Override
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
    {
        if (cycle.isRewinding())
            return;
        // For Ajax requests panel.js is written into the response; for full renders it is
        // registered for the page head.
        boolean isAjax = this.isAjaxServiceReuqest(cycle);
        if (isAjax)
        {
            includeScript(writer, "v4/component/panel/panel.js", true, false);
        }
        else
            this.getPage().addResAfterBodyBegin("v4/component/panel/panel.js", true, false);
        String name = getName();
        String className = getClassName();
        String switchAction = getSwitchAction();
        String width = getWidth();
        String height = getHeight();
        String id = null;
        // 生成dyPanel id
        if (name == null)
        {
            Utility.error("Panel:component name is required");
        }
        IBinding idBinding = getBinding("id");
        if (idBinding != null)
            id = idBinding.getString();
        // Id precedence: the explicit id binding, then the component id, then name when the id is
        // still empty or starts with $.
        if (id == null || "".equals(id))
        {
            id = this.getId();
        }
        if (id == null || "".equals(id) || id.startsWith("$"))
            id = name;
        // 处理width和height
        if (width != null)
        {
            if (width.matches("[\\d]+"))
                width = width + "px";
        }
        else
        {
            width = "100%";
        }
        if (height != null)
        {
            if (height.matches("[\\d]+"))
                height = height + "px";
        }
        else
        {
            height = "100%";
        }
        writer.begin("div");
        writer.attributeRaw("id", id);
        writer.attributeRaw("name", name);
        writer.attribute("style", "width:" + width + ";height:" + height + ";");
        writer.attributeRaw("openAll", isOpenAll() + "");
        writer.attributeRaw("closeAll", isCloseAll() + "");
        writer.attributeRaw("showScroll", isShowScroll() + "");
        // x_panel repeats the id on the root div; the three flags are written as the strings true
        // or false.
        writer.attributeRaw("x_panel", id);
        if (className != null && !"".equals(className))
        {
            writer.attributeRaw("class", className);
        }
        // id is excluded because the resolved value was already written.
        this.renderInformalParameters(writer, cycle, new String[] { "id" });
        // 渲染body
        this.renderBody(writer, cycle);
        writer.end("div");
        StringBuilder script = new StringBuilder();
        script.append("window.Panel_" + id + "= Wade.panel(\"" + id + "\");\n");
        script.append("window.Panel_" + id + ".switchAction=function(ptitle,title){\n");
        // 自定义切换面板操作
        if (switchAction != null && !"".equals(switchAction))
        {
            switchAction = switchAction.trim();
            script.append("	return "
                    + switchAction
                    + (switchAction.endsWith(";") ? "" : ";")
                    + "\n");
        }
        script.append("	return true;\n");
        script.append("};\n");
        if (isAjax)
            this.addScriptContent(writer, script.toString());
        else
        {
            // Full renders wrap the script in a Wade(function(){...}) call and queue it under the
            // key Panel_{id}.
            this.getPage().addScriptBeforeBodyEnd("Panel_" + id,
                    "Wade(function(){\r\n" + script.toString() + "\r\n});");
        }
    }

    @Override
    public void renderBody(IMarkupWriter writer, IRequestCycle cycle)
    {
        super.renderBody(writer, cycle);
    }

    @Override
    protected void cleanupAfterRender(IRequestCycle cycle)
    {
        super.cleanupAfterRender(cycle);
    }
}
