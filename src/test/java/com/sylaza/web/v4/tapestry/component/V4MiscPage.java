/*
 * Listeners and data for the misc test pages. asUser binds a new visit holding the request's user
 * parameter as login_userId, so per-user components see that user. fill builds KeyValue rows for
 * the requested chart kind and passes them to the matching ChartManager method. getRows supplies
 * two fixed rows, and getLogin returns a new DefaultLoginImpl on each call.
 */
package com.sylaza.web.v4.tapestry.component;

import com.sylaza.web.v4.tapestry.component.chart.ChartManager;
import com.sylaza.web.v4.tapestry.component.chart.info.AreaChart;
import com.sylaza.web.v4.tapestry.component.chart.info.BarChart;
import com.sylaza.web.v4.tapestry.component.chart.info.ColumnChart;
import com.sylaza.web.v4.tapestry.component.chart.info.ColumnLineChart;
import com.sylaza.web.v4.tapestry.component.chart.info.DoughnutChart;
import com.sylaza.web.v4.tapestry.component.chart.info.KeyValue;
import com.sylaza.web.v4.tapestry.component.chart.info.LineChart;
import com.sylaza.web.v4.tapestry.component.chart.info.PieChart;
import com.sylaza.web.v4.tapestry.component.chart.info.StackedBarChart;
import com.sylaza.web.v4.tapestry.component.chart.info.StackedColumnChart;
import com.sylaza.web.v4.tapestry.component.login.DefaultLoginImpl;
import com.valvalio.common.data.IDataset;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.data.impl.DatasetList;
import com.valvalio.common.data.impl.Visit;
import com.valvalio.web.BasePage;

import org.apache.tapestry.IRequestCycle;

/** Test pages of issue 7: a user listener, a chart listener, table rows and the login helper. */
public abstract class V4MiscPage extends BasePage
{
	/** Stands in for a login: binds a visit with login_userId = the user parameter. */
	public void asUser(IRequestCycle cycle) throws Exception
	{
		// A new visit on each call replaces any visit bound before.
		Visit visit = new Visit();
		visit.put("login_userId", getParameter("user"));
		setVisit(visit);
	}

	/** Chart listener: 3 categories in 2 series (or 3 pie slices) for the chart kind asked for. */
	public void fill(IRequestCycle cycle) throws Exception
	{
		// A missing kind parameter gives "column".
		String kind = getParameter("kind", "column");
		IDataset rows = new DatasetList();
		String[] cats = { "Jan", "Feb", "Mar" };
		// For "empty" the loop never runs, so the chart gets no rows and the test expects no chart
		// to be written.
		for (int i = 0; i < cats.length && !"empty".equals(kind); i++)
		{
			if (kind.equals("pie") || kind.equals("doughnut"))
			{
				// Pie and doughnut charts take one value per category, i+1: Jan 1, Feb 2, Mar 3.
				rows.add(new KeyValue(cats[i], Integer.valueOf(i + 1)));
			}
			else
			{
				// The other kinds take two series per category: North 10, 11, 12 and South 20, 21,
				// 22.
				rows.add(new KeyValue(cats[i], "North", Integer.valueOf(10 + i)));
				rows.add(new KeyValue(cats[i], "South", Integer.valueOf(20 + i)));
			}
		}
		// Any kind not matched here, including "empty", falls through to the column chart.
		if (kind.equals("pie")) ChartManager.createPieChart(cycle, new PieChart(), rows);
		else if (kind.equals("doughnut")) ChartManager.createDoughnutChart(cycle, new DoughnutChart(), rows);
		else if (kind.equals("bar")) ChartManager.createBarChart(cycle, new BarChart(), rows);
		else if (kind.equals("line")) ChartManager.createLineChart(cycle, new LineChart(), rows);
		else if (kind.equals("area")) ChartManager.createAreaChart(cycle, new AreaChart(), rows);
		else if (kind.equals("stackedbar")) ChartManager.createStackedBarChart(cycle, new StackedBarChart(), rows);
		else if (kind.equals("stackedcolumn")) ChartManager.createStackedColumnChart(cycle, new StackedColumnChart(), rows);
		else if (kind.equals("columnline")) ChartManager.createColumnLineChart(cycle, new ColumnLineChart(), rows);
		else ChartManager.createColumnChart(cycle, new ColumnChart(), rows);
	}

	public IDataset getRows()
	{
		IDataset rows = new DatasetList();
		// Gives IDs "1" and "2" with names "user1" and "user2"; the dynamic page test looks for
		// "2" and "user2".
		for (int i = 1; i <= 2; i++)
		{
			DataMap row = new DataMap();
			row.put("ID", "" + i);
			row.put("NAME", "user" + i);
			rows.add(row);
		}
		return rows;
	}

	public DefaultLoginImpl getLogin()
	{
		return new DefaultLoginImpl();
	}
}
