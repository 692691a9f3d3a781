package com.valvalio.common.data.impl;

import com.valvalio.common.data.IDataBus;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * A JSON payload (object, array or null) with its context. toString() gives
 * {"context":{...},"data":<payload or null>}.
 */
public class DataBus implements IDataBus, Serializable
{
	private static final long serialVersionUID = 1L;

	private DataContext context;

	private JSON data;

	/**
	 * A JSONObject is kept as it is, so later changes to it show in toString(); another map is
	 * converted. null gives a bus without payload.
	 */
	public DataBus(DataContext context, Map data)
	{
		this.context = context;
		if(data instanceof JSONObject)
		{
			this.data = (JSONObject) data;
		}
		else if(data != null)
		{
			this.data = JSONObject.fromObject(data);
		}
	}

	/**
	 * A JSONArray is kept as it is; another list is converted. null gives a bus without payload.
	 */
	public DataBus(DataContext context, List data)
	{
		this.context = context;
		if(data instanceof JSONArray)
		{
			this.data = (JSONArray) data;
		}
		else if(data != null)
		{
			this.data = JSONArray.fromObject(data);
		}
	}

	public DataContext getContext()
	{
		return context;
	}

	public JSON getData()
	{
		return data;
	}

	public List getDataArray()
	{
		if(data == null || data.isArray())
		{
			return (JSONArray) data;
		}
		JSONArray array = new JSONArray();
		array.add(data);
		return array;
	}

	public JSONObject getDataObject()
	{
		if(data == null || !data.isArray())
		{
			return (JSONObject) data;
		}
		JSONArray array = (JSONArray) data;
		if(!array.isEmpty() && array.get(0) instanceof JSONObject)
		{
			return (JSONObject) array.get(0);
		}
		return null;
	}

	@Override
	public String toString()
	{
		return "{\"context\":" + context + ",\"data\":" + (data == null ? "null" : data.toString()) + "}";
	}
}
