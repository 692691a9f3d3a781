/*
 * Bar chart whose option script comes from CompatibleOptionFactory when isCompatible is true and
 * from OptionFactory otherwise; the factory receives the whole component, and getInitScript embeds
 * its result in the page.
 */
package com.sylaza.web.v5.tapestry.component.chart;

import com.sylaza.web.v5.tapestry.component.chart.factors.CompatibleOptionFactory;
import com.sylaza.web.v5.tapestry.component.chart.factors.OptionFactory;

import java.util.List;

public abstract class BarChart extends AbstractChart {

    public abstract boolean isHorizontal();

    public abstract List<?> getLabels();

    public abstract List<?> getDatasets();

    @Override
    public String getOption() {
        if (this.isCompatible()) {
            return CompatibleOptionFactory.barChart(this);
        }
        else {
            return OptionFactory.barChart(this);
        }
    }
}
