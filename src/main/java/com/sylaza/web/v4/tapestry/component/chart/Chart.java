/*
 * Renders a chart container and the script that fills it. It merges the `params` string and the
 * bound source/columns into one data map, copies that map into the page context data, and calls
 * the page listener named by `getListener()`. The chart script is then read from the request-cycle
 * attribute "CHART_SCRIPT_STR", falling back to ChartManager.CHART_SCRIPT_STR when that attribute
 * is missing or empty. A div with id "chartContainer_" + name is written, followed by a script
 * that declares domID, chartWidth and chartHeight ahead of the chart script.
 */
package com.sylaza.web.v4.tapestry.component.chart;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseComponent;
import com.valvalio.web.util.BaseUtil;
import com.valvalio.web.view.page.ProtectedPage;

import org.apache.tapestry.IActionListener;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * 获取服务数据并生成Chart代码片段。
 */
public abstract class Chart extends BaseComponent {

    /**
     * @return the name
     */
    public abstract String getName();

    public abstract String getPageName();

    public abstract String getListener();

    public abstract Object getSource();

    public abstract Object getColumns();

    public abstract String getParams();

    public abstract int getWidth();

    public abstract int getHeight();

    /**
     * Runs the listener to build the chart script and renders the chart container.
     *
     * @param writer
     *            the writer
     * @param cycle
     *            the cycle
     */
    @Override
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        // During rewind nothing is written and the listener is not called, so the listener runs
        // only on the render pass.
        if (cycle.isRewinding()) {
            return;
        }
        // The same ajax test picks both how the chart.js resource is added here and how the
        // generated script is emitted below: inline in the response for ajax, or through
        // page-level slots for a full page.
        boolean isAjax = this.isAjaxServiceReuqest(cycle);
        if (isAjax) {
            this.includeScript(writer, "v4/component/charts/chart.js", true, false);
        } else {
            this.getPage().addResAfterBodyBegin("v4/component/charts/chart.js", true, false);
        }
        try {
            String name = this.getName();
            String listener = this.getListener();
            Object source = this.getSource();
            Object columns = this.getColumns();
            String param = this.getParams();
            // The params string is merged first and the source entries second, so a key present in
            // both ends up with the source value.
            IData params = new DataMap();
            if (param != null && !"".equals(param)) {
                params.putAll(Utility.getDataByStr(param));
            }
            if (source != null) {
                params.putAll(BaseUtil.getSources(source, columns));
            }
            int width = this.getWidth();
            int height = this.getHeight();
            ProtectedPage page = (ProtectedPage) this.getPage();

            if (page != null) {
                // The listener gets its input through the page context data; keys already there
                // with the same names are overwritten.
                page.getContext().getData().putAll(params);
                IActionListener actionListener = (IActionListener) page.getListeners().getListener(listener);
                // The listener runs synchronously, before the script attribute is read, so
                // whatever it stores in the request cycle is available just below.
                actionListener.actionTriggered(page, page.getRequestCycle());
            }
            String scriptStr = (String) cycle.getAttribute("CHART_SCRIPT_STR");
            if (scriptStr == null || "".equals(scriptStr)) {
                scriptStr = ChartManager.CHART_SCRIPT_STR;
            } else {
                // Removing the attribute after use stops a later chart in the same request cycle
                // from reusing this chart's script.
                cycle.removeAttribute("CHART_SCRIPT_STR");
            }
            StringBuilder script = new StringBuilder();
            // A size of zero or less falls back to 100%. For example, width 400 and height 0 give
            // chartWidth="400" and chartHeight="100%".
            script.append("var domID=\"chartContainer_" + name + "\",chartWidth=\"" + (width > 0 ? String.valueOf(width) : "100%") + "\",chartHeight=\"" + (height > 0 ? String.valueOf(height) : "100%") + "\";");
            script.append(scriptStr);
            scriptStr = null;
            writer.begin("div");
            writer.attribute("id", "chartContainer_" + name);
            // The inline style uses the same rule in CSS units: width 400 becomes "width:400px",
            // and 0 becomes "100%".
            writer.attribute("style", "text-align:center;width:" + (width > 0 ? width + "px" : "100%") + ";height:" + (height > 0 ? height + "px" : "100%") + ";");
            this.renderInformalParameters(writer, cycle);
            writer.printRaw("<br/><br/><br/><br/>loading...");
            writer.end("div");
            if (isAjax) {
                this.addScriptContent(writer, script.toString());
            } else {
                // The script is registered under the component id plus "_init", so each chart
                // component adds its own entry.
                this.getPage().addScriptBeforeBodyEnd(this.getId() + "_init", "Wade(function(){\r\n" + script.toString() + "\r\n});");
            }
        } catch (Exception e) {
            // Any exception thrown above, for example from the page cast or from the listener, is
            // only logged. Rendering stops at that point, possibly before the div is written.
            Utility.error(e);
        }
    }

}
