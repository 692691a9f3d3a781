/*
 * Acts as the root of the chart model, gathering chart, title, subtitle, tooltip, legend, two
 * axes, plot options keyed by type, and the data series. Each part has a fluent getter that
 * creates and stores an empty instance on its first call, so callers can chain edits such as
 * option.xAxis().categories().add(label) without null checks. The fluent setters replace a part
 * and return this. The bean getters return the field as it stands, so a part that was never
 * touched reads null there. Which style a reader uses therefore decides whether untouched parts
 * appear.
 */
package com.sylaza.web.v5.tapestry.component.chart.hmodel;

import com.sylaza.web.v5.tapestry.component.chart.hmodel.axis.Axis;
import com.sylaza.web.v5.tapestry.component.chart.hmodel.data.Data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Option implements Serializable {

    private static final long serialVersionUID = -5125820155206043011L;

    private Chart chart;
    private Title title;
    private Subtitle subtitle;
    private Tooltip tooltip;
    private Legend legend;
    private Axis xAxis;
    private Axis yAxis;
    /**
     * Keyed by each option's type(). When it is created lazily it is a HashMap, so its iteration
     * order is unspecified.
     */
    private Map<String, PlotOption> plotOptions;
    private List<Data> series;

    /**
     * The first call stores a new Chart, and later calls and getChart return that same instance.
     * Passing null to chart(Chart) clears it, and the next call here makes a fresh one.
     */
    public Chart chart() {
        if (null == chart) {
            chart = new Chart();
        }
        return chart;
    }

    public Option chart(final Chart chart) {
        this.chart = chart;
        return this;
    }

    public Title title() {
        if (null == title) {
            title = new Title();
        }
        return title;
    }

    public Option title(final Title title) {
        this.title = title;
        return this;
    }

    public Subtitle subtitle() {
        if (null == subtitle) {
            subtitle = new Subtitle();
        }
        return subtitle;
    }

    public Option subtitle(final Subtitle subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public Tooltip tooltip() {
        if (null == tooltip) {
            tooltip = new Tooltip();
        }
        return tooltip;
    }

    public Option tooltip(final Tooltip tooltip) {
        this.tooltip = tooltip;
        return this;
    }

    public Legend legend() {
        if (null == legend) {
            legend = new Legend();
        }
        return legend;
    }

    public Option legend(final Legend legend) {
        this.legend = legend;
        return this;
    }

    public Axis xAxis() {
        if (null == xAxis) {
            xAxis = new Axis();
        }
        return xAxis;
    }

    public Option xAxis(final Axis xAxis) {
        this.xAxis = xAxis;
        return this;
    }

    public Axis yAxis() {
        if (null == yAxis) {
            yAxis = new Axis();
        }
        return yAxis;
    }

    public Option yAxis(final Axis yAxis) {
        this.yAxis = yAxis;
        return this;
    }

    public Map<String, PlotOption> plotOptions() {
        if (null == plotOptions) {
            plotOptions = new HashMap<String, PlotOption>();
        }
        return plotOptions;
    }

    public Option plotOptions(Map<String, PlotOption> plotOptions) {
        this.plotOptions = plotOptions;
        return this;
    }

    /**
     * Puts each option into the map under its type(), going through plotOptions() so the map
     * exists first. Two options with the same type leave only the later one: plotOptions(new
     * PlotOption("a"), new PlotOption("a")) ends with one entry. A null array returns at once, but
     * a null element throws NullPointerException at plotOption.type(). The entries go into
     * whatever map is already held, including one passed to plotOptions(Map).
     */
    public Option plotOptions(PlotOption... plotOptions) {
        if (null == plotOptions) {
            return this;
        }
        for (PlotOption plotOption : plotOptions) {
            this.plotOptions().put(plotOption.type(), plotOption);
        }
        return this;
    }

    /**
     * Returns the live list, so adding to it changes this Option's series and what getSeries
     * returns.
     */
    public List<Data> series() {
        if (null == series) {
            series = new ArrayList<Data>();
        }
        return series;
    }

    public Option series(List<Data> series) {
        this.series = series;
        return this;
    }

    /**
     * Returns the raw field with no lazy creation, unlike chart().
     */
    public Chart getChart() {
        return chart;
    }

    public void setChart(Chart chart) {
        this.chart = chart;
    }

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    public Subtitle getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(Subtitle subtitle) {
        this.subtitle = subtitle;
    }

    public Tooltip getTooltip() {
        return tooltip;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setLegend(Legend legend) {
        this.legend = legend;
    }

    /**
     * Under JavaBeans naming, getXAxis maps to the property XAxis, because a name whose first two
     * letters are upper-case is not decapitalised.
     */
    public Axis getXAxis() {
        return xAxis;
    }

    public void setXAxis(Axis xAxis) {
        this.xAxis = xAxis;
    }

    public Axis getYAxis() {
        return yAxis;
    }

    public void setYAxis(Axis yAxis) {
        this.yAxis = yAxis;
    }

    public Map<String, PlotOption> getPlotOptions() {
        return plotOptions;
    }

    public void setPlotOptions(Map<String, PlotOption> plotOptions) {
        this.plotOptions = plotOptions;
    }

    public List<Data> getSeries() {
        return series;
    }

    public void setSeries(List<Data> series) {
        this.series = series;
    }
}
