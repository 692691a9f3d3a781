/*
 * Stores named values in a HashMap and converts them on read: the typed getters treat a missing
 * key or empty text as absent and return the default, take a Number's own value, and otherwise
 * parse the value's text.
 */
package com.valvalio.common.data.impl;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataset;

import java.util.HashMap;

import net.sf.json.JSONObject;

/**
 * HashMap based IData. toString() gives JSON object text.
 */
public class DataMap extends HashMap<String, Object> implements IData
{
	private static final long serialVersionUID = 1L;

	public String getString(String name)
	{
		Object value = get(name);
		return value == null ? null : value.toString();
	}

	public String getString(String name, String def)
	{
		Object value = get(name);
		return value == null ? def : value.toString();
	}

	public int getInt(String name)
	{
		return getInt(name, 0);
	}

	public int getInt(String name, int def)
	{
		Object value = get(name);
		// An empty string counts as absent, so "" gives def; a Long 5 gives 5 through intValue,
		// "12" parses to 12, and text such as "abc" throws NumberFormatException.
		if(value == null || "".equals(value))
		{
			return def;
		}
		if(value instanceof Number)
		{
			return ((Number) value).intValue();
		}
		return Integer.parseInt(value.toString());
	}

	public long getLong(String name, long def)
	{
		Object value = get(name);
		if(value == null || "".equals(value))
		{
			return def;
		}
		if(value instanceof Number)
		{
			return ((Number) value).longValue();
		}
		return Long.parseLong(value.toString());
	}

	public boolean getBoolean(String name)
	{
		return getBoolean(name, false);
	}

	public boolean getBoolean(String name, boolean def)
	{
		Object value = get(name);
		if(value == null || "".equals(value))
		{
			return def;
		}
		// Only the exact text "true" gives true; "TRUE" or "1" gives false, not def.
		return "true".equals(value.toString());
	}

	public String[] getNames()
	{
		return keySet().toArray(new String[size()]);
	}

	public IData getData(String name)
	{
		return (IData) get(name);
	}

	public IDataset getDataset(String name)
	{
		return (IDataset) get(name);
	}

	@Override
	public String toString()
	{
		// json-lib renders the nested map and list values inside the JSON too.
		return JSONObject.fromObject(this).toString();
	}
}
