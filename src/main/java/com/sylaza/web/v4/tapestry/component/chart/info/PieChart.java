/*
 * A serializable settings bean on ChartInfo; its title stays null until setTitle is called.
 */
package com.sylaza.web.v4.tapestry.component.chart.info;

/**
 * Pie chart settings: a title, 3D unless turned off.
 */
public class PieChart extends ChartInfo {

    private static final long serialVersionUID = 1L;

    private String title;

    /**
     * A newly built instance reports true from isChart3D; only setChart3D(false) clears it.
     */
    private boolean chart3D = true;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isChart3D() {
        return chart3D;
    }

    public void setChart3D(boolean chart3D) {
        this.chart3D = chart3D;
    }
}
