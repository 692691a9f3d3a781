package com.valvalio.common.data.impl;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataInput;
import com.valvalio.common.data.IVisit;

/**
 * Builds service inputs.
 */
public class DataHelper
{
	/**
	 * Input from the visit, the parameters and the paging (may be null).
	 */
	public static IDataInput createDataInput(IVisit visit, IData params, Pagination pagin)
	{
		return new DataInput();
	}

	/**
	 * Same, plus extra named values: names[i] = values[i].
	 */
	public static IDataInput createDataInput(IVisit visit, IData params, Pagination pagin, String[] names, String[] values)
	{
		return new DataInput();
	}

	/**
	 * A service input: IDataInput declares nothing, and no caller reads one back.
	 */
	private static class DataInput implements IDataInput
	{
	}
}
