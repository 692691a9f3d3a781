/*
 * Holds plot settings for one series type, which is fixed by the constructor argument and later
 * serves as the key when Option collects options. The fluent methods return this for chaining, and
 * dataLabels() creates a DataLabels on its first call. Bean get/set pairs cover every field except
 * type, which has only its fluent reader and writer. The only constructor requires the type.
 */
package com.sylaza.web.v5.tapestry.component.chart.hmodel;

import com.sylaza.web.v5.tapestry.component.chart.hmodel.label.DataLabels;

import java.io.Serializable;

public class PlotOption implements Serializable {
    private static final long serialVersionUID = -3827495868369433999L;

    private String type;
    private String stacking;
    /**
     * A primitive, so it reads false until it is set.
     */
    private boolean allowPointSelect;
    private String cursor;
    private Number pointPadding;
    private Number borderWidth;
    private DataLabels dataLabels;

    /**
     * The type may be null; Option.plotOptions(PlotOption...) would then store this option under a
     * null key, which a HashMap accepts.
     */
    public PlotOption(String type) {
        this.type = type;
    }

    public String type() {
        return type;
    }

    /**
     * Changing the type after the option has been added to an Option's map does not move the
     * entry: it stays under the old key.
     */
    public PlotOption type(String type) {
        this.type = type;
        return this;
    }

    public String stacking() {
        return stacking;
    }

    public PlotOption stacking(String stacking) {
        this.stacking = stacking;
        return this;
    }

    public boolean allowPointSelect() {
        return allowPointSelect;
    }

    public PlotOption allowPointSelect(boolean allowPointSelect) {
        this.allowPointSelect = allowPointSelect;
        return this;
    }

    public String cursor() {
        return cursor;
    }

    public PlotOption cursor(String cursor) {
        this.cursor = cursor;
        return this;
    }

    public Number pointPadding() {
        return pointPadding;
    }

    public PlotOption pointPadding(Number pointPadding) {
        this.pointPadding = pointPadding;
        return this;
    }

    public Number borderWidth() {
        return borderWidth;
    }

    public PlotOption borderWidth(Number borderWidth) {
        this.borderWidth = borderWidth;
        return this;
    }

    /**
     * Creates and keeps a DataLabels on first use, whereas getDataLabels returns null until this
     * method or a setter has run.
     */
    public DataLabels dataLabels() {
        if (null == dataLabels) {
            dataLabels = new DataLabels();
        }
        return dataLabels;
    }

    public PlotOption dataLabels(DataLabels dataLabels) {
        this.dataLabels = dataLabels;
        return this;
    }

    public String getStacking() {
        return stacking;
    }

    public void setStacking(String stacking) {
        this.stacking = stacking;
    }

    public boolean getAllowPointSelect() {
        return allowPointSelect;
    }

    public void setAllowPointSelect(boolean allowPointSelect) {
        this.allowPointSelect = allowPointSelect;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public Number getPointPadding() {
        return pointPadding;
    }

    public void setPointPadding(Number pointPadding) {
        this.pointPadding = pointPadding;
    }

    public Number getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(Number borderWidth) {
        this.borderWidth = borderWidth;
    }

    public DataLabels getDataLabels() {
        return dataLabels;
    }

    public void setDataLabels(DataLabels dataLabels) {
        this.dataLabels = dataLabels;
    }
}
