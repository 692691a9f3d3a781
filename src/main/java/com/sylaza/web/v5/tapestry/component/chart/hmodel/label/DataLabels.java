package com.sylaza.web.v5.tapestry.component.chart.hmodel.label;

import java.io.Serializable;

/**
 * The labels drawn on the points of a series type.
 */
public class DataLabels implements Serializable {

    private static final long serialVersionUID = 3305470960427151783L;

    private boolean enabled;
    private String format;
    private String color;

    public boolean enabled() {
        return enabled;
    }

    public DataLabels enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public String format() {
        return format;
    }

    public DataLabels format(String format) {
        this.format = format;
        return this;
    }

    public String color() {
        return color;
    }

    public DataLabels color(String color) {
        this.color = color;
        return this;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }
}
