package com.valvalio.common.data.impl;

import java.util.Comparator;

/**
 * Orders tree items by ascending order value. Equal values compare equal, so a stable sort keeps
 * their input order.
 */
public class TreeItemComparator implements Comparator<TreeItem>
{
	public int compare(TreeItem a, TreeItem b)
	{
		return Integer.compare(a.getOrder(), b.getOrder());
	}
}
