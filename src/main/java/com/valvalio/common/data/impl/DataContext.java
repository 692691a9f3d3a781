package com.valvalio.common.data.impl;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.Gson;

/**
 * Context of a data bus: named attributes in the order they were first set. toString() gives
 * them as a JSON object.
 */
public class DataContext implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Map<String, Object> attrs = new LinkedHashMap<String, Object>();

	public void setAttr(String name, Object value)
	{
		attrs.put(name, value);
	}

	public void setResultCode(String code)
	{
		setAttr("x_resultcode", code);
	}

	public void setResultInfo(String info)
	{
		setAttr("x_resultinfo", info);
	}

	public void setErrorId(String id)
	{
		setAttr("x_errorid", id);
	}

	public void setErrorInfo(String info)
	{
		setAttr("x_errorinfo", info);
	}

	public void setErrorLevel(String level)
	{
		setAttr("x_errorlevel", level);
	}

	public void setDataCount(long count)
	{
		setAttr("x_datacount", Long.valueOf(count));
	}

	public void setDataPagin(boolean pagin)
	{
		setAttr("x_pagin", Boolean.valueOf(pagin));
	}

	public void setPaginStart(long start)
	{
		setAttr("x_paginstart", Long.valueOf(start));
	}

	public void setPaginEnd(long end)
	{
		setAttr("x_paginend", Long.valueOf(end));
	}

	public void setNeedCount(boolean needCount)
	{
		setAttr("x_needcount", Boolean.valueOf(needCount));
	}

	/**
	 * The attributes as JSON object text. Gson writes strings as they are; json-lib would
	 * parse a string value that looks like JSON.
	 */
	@Override
	public String toString()
	{
		return new Gson().toJson(attrs);
	}
}
