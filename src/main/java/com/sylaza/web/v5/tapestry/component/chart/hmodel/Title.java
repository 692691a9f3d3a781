/*
 * text returns this Title, and the inherited backgroundColor is also typed to Title, so settings
 * chain in one expression.
 */
package com.sylaza.web.v5.tapestry.component.chart.hmodel;

/**
 * The chart (or axis) title.
 */
public class Title extends AbstractComponent<Title> {

    private static final long serialVersionUID = -2264915427760339571L;

    private String text;

    public Title text(String text) {
        this.text = text;
        return this;
    }
}
