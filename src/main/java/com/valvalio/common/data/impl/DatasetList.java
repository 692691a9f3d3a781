/*
 * ArrayList of rows: getData casts an element to IData, and toString has json-lib write the whole
 * list, nested maps included, as JSON array text.
 */
package com.valvalio.common.data.impl;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataset;

import java.util.ArrayList;

import net.sf.json.JSONArray;

/**
 * ArrayList based IDataset. toString() gives JSON array text.
 */
public class DatasetList extends ArrayList<Object> implements IDataset
{
	private static final long serialVersionUID = 1L;

	public IData getData(int index)
	{
		return (IData) get(index);
	}

	@Override
	public String toString()
	{
		return JSONArray.fromObject(this).toString();
	}
}
