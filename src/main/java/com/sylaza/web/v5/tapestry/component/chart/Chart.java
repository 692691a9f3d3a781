/*
 * Adds nothing to AbstractChart, so getOption and its other properties stay abstract.
 */
package com.sylaza.web.v5.tapestry.component.chart;

public abstract class Chart extends AbstractChart {
}
