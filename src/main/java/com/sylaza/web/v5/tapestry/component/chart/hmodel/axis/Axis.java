/*
 * Builds an axis by adding category labels and a title to the minimum and crosshair inherited from
 * AbstractAxis. Binding T to Axis makes the inherited fluent setters return Axis for chaining.
 * categories() and title() create and store empty values on their first call, while getCategories
 * and getTitle return null until something has been set.
 */
package com.sylaza.web.v5.tapestry.component.chart.hmodel.axis;

import com.sylaza.web.v5.tapestry.component.chart.hmodel.Title;

import java.util.ArrayList;
import java.util.List;

public class Axis extends AbstractAxis<Axis> {

    private static final long serialVersionUID = -7404408772068669865L;

    private List<String> categories;
    private Title title;

    /**
     * Returns the live list, so categories().add(label) appends directly, and getCategories then
     * returns that same list.
     */
    public List<String> categories() {
        if (null == categories) {
            categories = new ArrayList<String>();
        }
        return categories;
    }

    public Axis categories(List<String> categories) {
        this.categories = categories;
        return this;
    }

    /**
     * Creates and keeps a Title on first use, so later calls and getTitle see the same instance.
     */
    public Title title() {
        if (null == title) {
            title = new Title();
        }
        return title;
    }

    public Axis title(Title title) {
        this.title = title;
        return this;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }
}
