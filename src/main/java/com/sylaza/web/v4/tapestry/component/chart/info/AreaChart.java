/*
 * Area chart settings on top of ChartInfo. It holds a title, a horizontal title and a vertical
 * title, each starting null with a plain getter and setter. Unlike the bar, column and line
 * variants, it has no 3D flag.
 */
package com.sylaza.web.v4.tapestry.component.chart.info;

public class AreaChart extends ChartInfo {
        
    private String title;
    
    private String horizontalTitle;
    
    private String verticalTitle;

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
}
