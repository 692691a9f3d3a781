/*
 * Pie chart whose option script comes from CompatibleOptionFactory when isCompatible is true and
 * from OptionFactory otherwise; the factory receives the whole component.
 */
package com.sylaza.web.v5.tapestry.component.chart;

import com.sylaza.web.v5.tapestry.component.chart.factors.CompatibleOptionFactory;
import com.sylaza.web.v5.tapestry.component.chart.factors.OptionFactory;

import java.util.List;

public abstract class PieChart extends AbstractChart {

    public abstract List<?> getDatas();

    @Override
    public String getOption() {
        if (this.isCompatible()) {
            return CompatibleOptionFactory.pieChart(this);
        }
        else {
            return OptionFactory.pieChart(this);
        }
    }
}
