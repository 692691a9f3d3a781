/*
 * Line chart whose option script comes from CompatibleOptionFactory when isCompatible is true and
 * from OptionFactory otherwise; the factory receives the whole component, including isFillArea,
 * getLabels and getDatasets.
 */
package com.sylaza.web.v5.tapestry.component.chart;

import com.sylaza.web.v5.tapestry.component.chart.factors.CompatibleOptionFactory;
import com.sylaza.web.v5.tapestry.component.chart.factors.OptionFactory;

import java.util.List;

public abstract class LineChart extends AbstractChart {

    public abstract boolean isFillArea();

    public abstract List<?> getLabels();

    public abstract List<?> getDatasets();

    @Override
    public String getOption() {
        if (this.isCompatible()) {
            return CompatibleOptionFactory.lineChart(this);
        }
        else {
            return OptionFactory.lineChart(this);
        }
    }
}
