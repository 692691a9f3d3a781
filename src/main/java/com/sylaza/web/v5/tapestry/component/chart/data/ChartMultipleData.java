/*
 * Holds one named data series for multi-series charts: its numbers, an optional stack group, label
 * settings and fill, stroke, point and highlight colors. Every constructor ends in the
 * six-argument one, which stores the single color as the fill color and leaves the other colors
 * null. Several getters fall back to another field when their own is null, so unset colors follow
 * another color without it being stored.
 */
package com.sylaza.web.v5.tapestry.component.chart.data;

public class ChartMultipleData extends AbstractChartData {

    private static final long serialVersionUID = 146766430813119942L;

    private String name;

    private String stack;
    /**
     * Defaults to false; constructors without a label flag also pass false.
     */
    private boolean showLabel = false;
    private String labelPosition;

    private String fillColor;
    private String strokeColor;
    private String pointColor;
    private String pointStrokeColor;
    private String highlightFill;
    private String highlightStroke;
    private String pointHighlightFill;
    private String pointHighlightStroke;

    private Number[] data;

    public ChartMultipleData(String name, Number[] data) {
        this(name, null, false, null, data);
    }

    public ChartMultipleData(String name, String stack, Number[] data) {
        this(name, stack, false, null, data);
    }

    public ChartMultipleData(String name, String stack, boolean showLabel, Number[] data) {
        this(name, stack, showLabel, null, data);
    }

    /**
     * This form sets no label and no label position; the color becomes the fill color.
     */
    public ChartMultipleData(String name, String stack, String color, Number[] data) {
        this(name, stack, false, null, color, data);
    }

    public ChartMultipleData(String name, String stack, boolean showLabel, String labelPosition, Number[] data) {
        this(name, stack, showLabel, labelPosition, null, data);
    }

    public ChartMultipleData(String name, String stack, boolean showLabel, String labelPosition, String color,
            Number[] data) {
        this.name = name;

        this.stack = stack;
        this.showLabel = showLabel;
        this.labelPosition = labelPosition;

        // Only the fill color is set here; stroke and highlight fill read it through their getters
        // while their own fields are null.
        this.fillColor = color;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFillColor() {
        return fillColor;
    }

    public void setFillColor(String fillColor) {
        this.fillColor = fillColor;
    }

    public String getStrokeColor() {
        // A null stroke color falls back to the fill color, e.g. fill #f00 with no stroke color
        // gives #f00.
        if (strokeColor == null) {
            return fillColor;
        }
        else {
            return strokeColor;
        }
    }

    public void setStrokeColor(String strokeColor) {
        this.strokeColor = strokeColor;
    }

    public String getPointColor() {
        return pointColor;
    }

    public void setPointColor(String pointColor) {
        this.pointColor = pointColor;
    }

    public String getPointStrokeColor() {
        // Falls back to pointColor, which has no default of its own and may be null.
        if (pointStrokeColor == null) {
            return pointColor;
        }
        else {
            return pointStrokeColor;
        }
    }

    public void setPointStrokeColor(String pointStrokeColor) {
        this.pointStrokeColor = pointStrokeColor;
    }

    public String getHightlightFill() {
        // Falls back to the fill color, the same way getStrokeColor does.
        if (highlightFill == null) {
            return fillColor;
        }
        else {
            return highlightFill;
        }
    }

    public void setHightlightFill(String highlightFill) {
        this.highlightFill = highlightFill;
    }

    public String getHighlightStroke() {
        // Falls back to the strokeColor field, not getStrokeColor, so with only a fill color set
        // this returns null rather than the fill color.
        if (highlightStroke == null) {
            return strokeColor;
        }
        else {
            return highlightStroke;
        }
    }

    public void setHighlightStroke(String highlightStroke) {
        this.highlightStroke = highlightStroke;
    }

    public String getPointHighlightFill() {
        // Falls back to pointColor when no point highlight fill is set.
        if (pointHighlightFill == null) {
            return pointColor;
        }
        else {
            return pointHighlightFill;
        }
    }

    public void setPointHighlightFill(String pointHighlightFill) {
        this.pointHighlightFill = pointHighlightFill;
    }

    public String getPointHighlightStroke() {
        // Falls back to the pointStrokeColor field rather than getPointStrokeColor, so a point
        // color alone does not reach it.
        if (pointHighlightStroke == null) {
            return pointStrokeColor;
        }
        else {
            return pointHighlightStroke;
        }
    }

    public void setPointHighlightStroke(String pointHighlightStroke) {
        this.pointHighlightStroke = pointHighlightStroke;
    }

    public String getStack() {
        return stack;
    }

    public void setStack(String stack) {
        this.stack = stack;
    }

    public boolean isShowLabel() {
        return showLabel;
    }

    public void setShowLabel(boolean showLabel) {
        this.showLabel = showLabel;
    }

    public String getLabelPosition() {
        return labelPosition;
    }

    public void setLabelPosition(String labelPosition) {
        this.labelPosition = labelPosition;
    }

    /**
     * The array reference is returned and stored as given, so changes to it show in the series.
     */
    public Number[] getData() {
        return data;
    }

    public void setData(Number[] data) {
        this.data = data;
    }

}
