/*
 * text returns this Subtitle, and the inherited backgroundColor is also typed to Subtitle, so
 * calls chain.
 */
package com.sylaza.web.v5.tapestry.component.chart.hmodel;

/**
 * The subtitle under the chart title.
 */
public class Subtitle extends AbstractComponent<Subtitle> {

    private static final long serialVersionUID = 5720841186520147092L;

    private String text;

    public Subtitle text(String text) {
        this.text = text;
        return this;
    }
}
