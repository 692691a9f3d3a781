/*
 * Backs the chart test pages. Its getters supply three category labels, two multi-series datasets,
 * three single-value points and a raw JSON option, and getWhich reads the which request parameter.
 * loadTree is an ajax listener: it builds root rows, or child rows when the Tree_* parameters name
 * a parent, and hands them to TreeFactory.buildTreeData, whose JSON the tree test reads back.
 */
package com.sylaza.web.v5.tapestry.component.chart;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.tapestry.IRequestCycle;

import com.sylaza.web.v5.tapestry.component.chart.data.ChartData;
import com.sylaza.web.v5.tapestry.component.chart.data.ChartMultipleData;
import com.sylaza.web.v5.tapestry.component.tree.TreeFactory;
import com.sylaza.web.v5.tapestry.component.tree.TreeParam;
import com.valvalio.web.BasePage;

/** Test page for the v5 chart, export, import and tree components (issue 10). */
public abstract class V5ChartPage extends BasePage
{
	public String getWhich()
	{
		return getRequestCycle().getRequestContext().getParameter("which");
	}

	public List<String> getLabels()
	{
		return Arrays.asList("Mon", "Tue", "Wed");
	}

	public List<ChartMultipleData> getDatasets()
	{
		List<ChartMultipleData> list = new ArrayList<ChartMultipleData>();
		// The first dataset also sets label position top and colour #ff0000, which the chart test
		// finds in the sales series; the second passes only its name, the same s1 and its values.
		list.add(new ChartMultipleData("sales", "s1", true, "top", "#ff0000", new Number[] { 1, 2, 3 }));
		list.add(new ChartMultipleData("costs", "s1", new Number[] { 4, 5, 6 }));
		return list;
	}

	public List<ChartData> getDatas()
	{
		return Arrays.asList(new ChartData("a", "#111111", 10), new ChartData("b", 20), new ChartData("c", 30));
	}

	public String getRawOption()
	{
		return "{\"series\":[{\"type\":\"bar\",\"data\":[1,2]}]}";
	}

	/** Ajax listener: the tree nodes, or the children of the node named by the Tree_* parameters. */
	public void loadTree(IRequestCycle cycle)
	{
		TreeParam param = TreeParam.getTreeParam(cycle);
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		// With a parent node, each id is prefixed with the parent's id and a dot, so parent 2
		// yields 2.3, 2.2 and 2.1; root ids are plain 3, 2 and 1.
		String prefix = param.hasParentNode() ? param.getParentNodeId() + "." : "";
		// Rows are built from 3 down to 1, and the ORD column holds each row's own number.
		for (int i = 3; i > 0; i--)
		{
			Map<String, Object> row = new HashMap<String, Object>();
			row.put("ID", prefix + i);
			row.put("NAME", "node " + prefix + i);
			// Root node i reports i-1 kids, so node 3 has 2 and node 1 has none; child rows always
			// report 0.
			row.put("KIDS", param.hasParentNode() ? "0" : String.valueOf(i - 1));
			row.put("ORD", String.valueOf(i));
			rows.add(row);
		}
		setAjax(TreeFactory.buildTreeData(param, rows, "ID", "NAME", "KIDS", "ORD", true));
	}
}
