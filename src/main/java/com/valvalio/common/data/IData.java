package com.valvalio.common.data;

import java.util.Map;

/**
 * A named-value map with typed getters. toString() gives JSON object text.
 */
public interface IData extends Map<String, Object>
{
	/** The value as text, or null when absent. */
	public String getString(String name);

	/** The value as text, or def when absent or null. */
	public String getString(String name, String def);

	/** The value as int, or 0 when absent or "". */
	public int getInt(String name);

	/** The value as int, or def when absent or "". */
	public int getInt(String name, int def);

	/** The value as long, or def when absent or "". */
	public long getLong(String name, long def);

	/** True when the value is "true"; false when absent. */
	public boolean getBoolean(String name);

	/** True when the value is "true"; def when absent or "". */
	public boolean getBoolean(String name, boolean def);

	/** All names. */
	public String[] getNames();

	/** The value as IData, or null when absent. */
	public IData getData(String name);

	/** The value as IDataset, or null when absent. */
	public IDataset getDataset(String name);
}
