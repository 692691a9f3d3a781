package com.sylaza.web.v4.tapestry.component.chart.info;

import java.io.Serializable;

/**
 * Base of the chart settings.
 */
public class ChartInfo implements Serializable {

    private static final long serialVersionUID = 1L;

}
