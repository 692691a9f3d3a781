/*
 * A pie chart dataset that adds nothing to KeyedValues except its own serial version.
 */
package com.sylaza.web.v4.tapestry.component.chart.data;

public class PieDataset extends KeyedValues {

    /** for PieDataset. */
    private static final long serialVersionUID = 1L;

}
