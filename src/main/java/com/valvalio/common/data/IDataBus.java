package com.valvalio.common.data;

import com.valvalio.common.data.impl.DataContext;

import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

/**
 * A JSON payload with its context. toString() gives the wire text
 * {"context":{...},"data":...}.
 */
public interface IDataBus
{
	/** The context; changes to it show in toString(). */
	public DataContext getContext();

	/** The payload, a JSONObject, a JSONArray or null. */
	public JSON getData();

	/** The payload as a list of rows; an object payload is the only row. */
	public List getDataArray();

	/** The payload object; for an array payload its first element when that is an object. */
	public JSONObject getDataObject();
}
