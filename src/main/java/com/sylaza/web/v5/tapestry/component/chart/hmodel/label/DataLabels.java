/*
 * A fluent bean in which each setter stores its value and returns this, so options chain in one
 * expression.
 */
package com.sylaza.web.v5.tapestry.component.chart.hmodel.label;

import java.io.Serializable;

/**
 * The labels drawn on the points of a series type.
 */
public class DataLabels implements Serializable {

    private static final long serialVersionUID = 3305470960427151783L;

    /**
     * Because this is a primitive, it starts false and never holds null, unlike format and color.
     */
    private boolean enabled;
    private String format;
    private String color;

    public DataLabels enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public DataLabels format(String format) {
        this.format = format;
        return this;
    }

    public DataLabels color(String color) {
        this.color = color;
        return this;
    }
}
