/*
 * Base for chart components: it picks a chart id, renders an empty div with that id and attaches a
 * script that draws the chart into it on the client. beforeValidUniqueId sets the id,
 * renderComponent writes the div and hands getInitScript's output to the Ajax response or the
 * page, and cleanupAfterRender clears the id again. Subclasses supply getOption, the chart option
 * as script source, and isCompatible chooses Highcharts over ECharts.
 */
package com.sylaza.web.v5.tapestry.component.chart;

import com.valvalio.web.BaseComponent;

import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

public abstract class AbstractChart extends BaseComponent {

    public abstract String getChartId();

    public abstract String getName();

    public abstract String getTitle();

    public abstract String getSubTitle();

    public abstract String getTooltipFormatter();

    public abstract boolean isAnimation();

    public abstract boolean isCompatible();

    public abstract String getOption();

    public abstract void setChartId(String chartId);

    @Override
    public String getUniqueId() {
        return getChartId();
    }

    @Override
    protected void beforeValidUniqueId() {
        // 设置ID唯一标识
        String name = this.getName();

        IBinding idBinding = this.getBinding("id");
        String boundId = null == idBinding ? null : idBinding.getString();

        // A non-blank id binding wins, then a non-blank name, then the framework component id.
        if (null != boundId && !"".equals(boundId.trim())) {
            this.setChartId(boundId);
        }
        else if (null != name && !"".equals(name.trim())) {
            this.setChartId(name);
        }
        else {
            String id = this.getId();
            // The regex \$ matches a literal dollar sign, so a component id like chart$0 becomes
            // chart_WadeChart_0.
            id = id.replaceAll("\\$", "_WadeChart_");

            this.setChartId(id);
        }
    }

    @Override
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        if (cycle.isRewinding()) {
            return;
        }

        boolean isAjax = isAjaxServiceReuqest(cycle);
        String id = this.getChartId();

        writer.begin("div");

        writer.attributeRaw("name", id);
        writer.attributeRaw("id", id);

        // name and id are already written from the chart id, so informal values for them are
        // dropped.
        this.renderInformalParameters(writer, cycle, new String[] {
                "name", "id" });

        writer.end("div");

        String initScript = this.getInitScript();

        // Ajax output gets the script inline; a page render queues it before the body end under
        // Chart_<id>_init.
        if (isAjax) {
            addScriptContent(writer, initScript);
        }
        else {
            this.getPage().addScriptBeforeBodyEnd("Chart_" + id + "_init", initScript);
        }
    }

    @Override
    protected void cleanupAfterRender(IRequestCycle cycle) {
        super.cleanupAfterRender(cycle);
        // Clearing the id makes the next render choose it afresh from the bindings.
        setChartId(null);
    }

    public String getInitScript() {
        String id = this.getChartId();
        StringBuilder initScript = new StringBuilder();

        // The wrapping function keeps the chart and option variables local to this script.
        initScript.append("(function(){\n");

        boolean compatible = this.isCompatible();

        if (compatible) {
            initScript.append("includeScript(\"v5/jcl/ui/component/chart/highcharts.js\", true, true);\n");

            String option = this.getOption();
            // With no option only the library include is emitted.
            if (option != null) {
                initScript.append("Highcharts.chart(\"" + id + "\",");
                initScript.append(option);
                initScript.append(");\n");
            }
        }
        else {
            // On Internet Explorer below version 10 the suffix -2.2 loads echarts-2.2.js;
            // elsewhere echarts.js is loaded.
            initScript.append("includeScript(\"v5/jcl/ui/component/chart/echarts\""
                    + " + ($.browser.msie && parseInt($.browser.version) < 10 ? \"-2.2\" : \"\") + \".js\", true, true);\n");
            initScript.append("var chart = echarts.init(document.getElementById(\"" + id + "\"));\n");

            String option = this.getOption();
            if (option != null) {
                initScript.append("var option = " + option + ";\n");
                // setOption runs only when the option is truthy and has a series; otherwise the
                // chart stays initialised but empty.
                initScript.append("if( option && option.series ){\n");
                initScript.append("chart.setOption(option);\n");
                initScript.append("}\n");
            }
        }

        initScript.append("})();\n");

        return initScript.toString();
    }
}
