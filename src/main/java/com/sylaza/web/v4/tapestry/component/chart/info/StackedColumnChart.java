/*
 * Stacked column chart settings on top of ChartInfo. It holds a title, a horizontal title and a
 * vertical title, which start null, plus a 3D flag, each with a plain getter and setter.
 */
package com.sylaza.web.v4.tapestry.component.chart.info;

public class StackedColumnChart extends ChartInfo {
        
    private String title;
    
    private String horizontalTitle;
    
    private String verticalTitle;
    
    /**
     * Starts as true, so a stacked column chart is 3D unless setChart3D(false) is called.
     */
    private boolean chart3D = true;
    
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHorizontalTitle() {
        return horizontalTitle;
    }

    public void setHorizontalTitle(String horizontalTitle) {
        this.horizontalTitle = horizontalTitle;
    }

    public String getVerticalTitle() {
        return verticalTitle;
    }

    public void setVerticalTitle(String verticalTitle) {
        this.verticalTitle = verticalTitle;
    }

    public boolean isChart3D() {
        return chart3D;
    }

    public void setChart3D(boolean chart3d) {
        chart3D = chart3d;
    }

}
