/*
 * Doughnut chart whose option script comes from CompatibleOptionFactory when isCompatible is true
 * and from OptionFactory otherwise; the factory receives the whole component, including getDatas.
 */
package com.sylaza.web.v5.tapestry.component.chart;

import com.sylaza.web.v5.tapestry.component.chart.factors.CompatibleOptionFactory;
import com.sylaza.web.v5.tapestry.component.chart.factors.OptionFactory;

import java.util.List;

/**
 * 圆环图表
 */
public abstract class DoughnutChart extends AbstractChart {

    public abstract List<?> getDatas();

    @Override
    public String getOption() {
        if (this.isCompatible()) {
            return CompatibleOptionFactory.doughnutChart(this);
        }
        else {
            return OptionFactory.doughnutChart(this);
        }
    }
}
