/*
 * Holds one named value of a single-series chart together with its color and highlight color. A
 * null color is replaced by randomColor() at construction and again whenever getColor finds it
 * null; a null highlight takes the color at construction only.
 */
package com.sylaza.web.v5.tapestry.component.chart.data;

public class ChartData extends AbstractChartData {

    private static final long serialVersionUID = -3177922914025153095L;

    private String name;
    private String color;
    private String highlight;
    private Number value;

    public ChartData(String name, Number value) {
        this(name, null, null, value);
    }

    public ChartData(String name, String color, Number value) {
        this(name, color, null, value);
    }

    public ChartData(String name, String color, String highlight, Number value) {
        this.name = name;
        this.color = color;
        this.highlight = highlight;
        this.value = value;

        if (null == this.color) {
            this.color = randomColor();
        }

        if (null == this.highlight) {
            // The highlight copies the color once, so a later setColor does not change it.
            this.highlight = this.color;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getColor() {
        // Covers a null passed to setColor after construction, so getColor never returns null
        // unless randomColor does.
        if (color == null) {
            color = randomColor();
        }

        return this.color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getHighlight() {
        return highlight;
    }

    public void setHighlight(String highlight) {
        this.highlight = highlight;
    }

    public Number getValue() {
        return value;
    }

    public void setValue(Number value) {
        this.value = value;
    }
}
