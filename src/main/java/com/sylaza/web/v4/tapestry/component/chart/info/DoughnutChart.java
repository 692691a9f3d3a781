/*
 * A serializable settings bean on the empty ChartInfo base; its title stays null until setTitle is
 * called.
 */
package com.sylaza.web.v4.tapestry.component.chart.info;

/**
 * Doughnut chart settings: a title only.
 */
public class DoughnutChart extends ChartInfo {

    private static final long serialVersionUID = 1L;

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
