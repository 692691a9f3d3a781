/*
 * Holds four plot-level chart settings: background colour, border width, chart type and a shadow
 * flag. Each can be reached two ways that share the same fields. The name-only methods are fluent
 * and return this for chaining, while the get/set pairs follow bean naming. A value written one
 * way is read back the other way.
 */
package com.sylaza.web.v5.tapestry.component.chart.hmodel;

import java.io.Serializable;

public class Chart implements Serializable {
    private static final long serialVersionUID = 8610847827668079673L;

    private String plotBackgroundColor;
    private Number plotBorderWidth;
    private String type;
    /**
     * A primitive, so it reads false until it is set, while the other three fields read null.
     */
    private boolean plotShadow;

    public String plotBackgroundColor() {
        return plotBackgroundColor;
    }

    /**
     * Returns this so settings chain in one expression, for example new
     * Chart().plotBorderWidth(1).plotShadow(true).
     */
    public Chart plotBackgroundColor(String plotBackgroundColor) {
        this.plotBackgroundColor = plotBackgroundColor;
        return this;
    }

    public Number plotBorderWidth() {
        return plotBorderWidth;
    }

    public Chart plotBorderWidth(Number plotBorderWidth) {
        this.plotBorderWidth = plotBorderWidth;
        return this;
    }

    public boolean plotShadow() {
        return plotShadow;
    }

    public Chart plotShadow(boolean plotShadow) {
        this.plotShadow = plotShadow;
        return this;
    }

    public String type() {
        return type;
    }

    public Chart type(String type) {
        this.type = type;
        return this;
    }

    public String getPlotBackgroundColor() {
        return plotBackgroundColor;
    }

    public void setPlotBackgroundColor(String plotBackgroundColor) {
        this.plotBackgroundColor = plotBackgroundColor;
    }

    public Number getPlotBorderWidth() {
        return plotBorderWidth;
    }

    public void setPlotBorderWidth(Number plotBorderWidth) {
        this.plotBorderWidth = plotBorderWidth;
    }

    public boolean getPlotShadow() {
        return plotShadow;
    }

    public void setPlotShadow(boolean plotShadow) {
        this.plotShadow = plotShadow;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
