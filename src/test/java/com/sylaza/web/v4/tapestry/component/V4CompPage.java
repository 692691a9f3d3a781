/*
 * Test page for the V4Comp pages. The getters build small data sets from comma-separated text
 * through rows. loadTree answers the tree's ajax calls with either the top nodes or two generated
 * children of the requested parent.
 */
package com.sylaza.web.v4.tapestry.component;

import com.sylaza.web.v4.tapestry.component.tree.TreeFactory;
import com.sylaza.web.v4.tapestry.component.tree.TreeParam;
import com.valvalio.common.data.IDataset;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.data.impl.DatasetList;
import com.valvalio.common.data.impl.TreeItem;
import com.valvalio.web.BasePage;

import org.apache.tapestry.IRequestCycle;

/** Test page of the V4Comp pages: data sets and the listeners the components call. */
public abstract class V4CompPage extends BasePage
{
	/** Rows of the given columns, e.g. rows("ID,TEXT", "1,one", "2,two"). */
	public static IDataset rows(String columns, String... rows)
	{
		String[] names = columns.split(",");
		IDataset ds = new DatasetList();
		for (String row : rows)
		{
			// A limit of -1 keeps trailing empty strings, so "Two," gives ["Two", ""] and its
			// anchor is "". The default split would drop the empty string and the index below
			// would fail.
			String[] values = row.split(",", -1);
			DataMap data = new DataMap();
			// Each row needs at least as many values as there are names; fewer throws
			// ArrayIndexOutOfBoundsException, and extra values are ignored.
			for (int i = 0; i < names.length; i++)
			{
				data.put(names[i], values[i]);
			}
			ds.add(data);
		}
		return ds;
	}

	public IDataset getSteps()
	{
		return rows("text,anchor", "One,s1", "Two,", "Three,#s3");
	}

	public IDataset getBareSteps()
	{
		return rows("text", "Only");
	}

	public IDataset getOptions()
	{
		return rows("TEXT,VALUE", "Red,r", "Blue,b");
	}

	public IDataset getNodes()
	{
		IDataset nodes = rows("ID,TEXT,COUNT,PARENT", "root,Root,2,", "c1,Child 1,0,root", "c2,Child 2,0,root");
		// rows stores "" for the root's empty PARENT; null marks it as a root, and the tree table
		// then renders parentNodeId="".
		nodes.getData(0).put("PARENT", null);
		return nodes;
	}

	/** The top nodes, or the children of Tree_Parent_NodeID. */
	public void loadTree(IRequestCycle cycle)
	{
		TreeParam param = TreeParam.getTreeParam(cycle);
		if (param.hasParentNode())
		{
			// Child ids extend the parent's id: parent "a" gives "aa" with COUNT 0 and "ab" with
			// COUNT 1.
			IDataset ds = rows("ID,TEXT,COUNT", param.getParentNodeId() + "a,A,0", param.getParentNodeId() + "b,B,1");
			setAjax((DataMap) TreeFactory.buildTreeData(param, ds, "ID", "TEXT", "COUNT"));
			return;
		}
		TreeItem b = new TreeItem("b", null, "Node B");
		b.setOrder(2);
		TreeItem a = new TreeItem("a", null, "Node A");
		a.setOrder(1);
		a.setHasChild(true);
		new TreeItem("a1", a, "Node A1");
		TreeItem c = new TreeItem("c", null, "Node C");
		c.setOrder(3);
		// Passed in as b, c, a with orders 2, 3, 1, so the test can see buildTreeData reorder
		// them.
		setAjax((DataMap) TreeFactory.buildTreeData(param, new TreeItem[] { b, c, a }));
	}

	public void expand(IRequestCycle cycle)
	{
	}
}
