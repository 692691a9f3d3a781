package com.sylaza.web.v5.tapestry.component.chart.data;

import java.io.Serializable;
import java.util.Random;

/**
 * Base of the chart data classes.
 */
public abstract class AbstractChartData implements Serializable {

    private static final long serialVersionUID = -1418830405069208516L;

    private static final Random RANDOM = new Random();

    /**
     * A random CSS color such as "#3fa0c2", for data given no color.
     */
    protected String randomColor() {
        return String.format("#%06x", RANDOM.nextInt(0x1000000));
    }
}
