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
		return new DataInput(visit, params, pagin, new DataMap());
	}

	/**
	 * Same, plus extra named values: names[i] = values[i].
	 */
	public static IDataInput createDataInput(IVisit visit, IData params, Pagination pagin, String[] names, String[] values)
	{
		IData extra = new DataMap();
		for(int i = 0; i < names.length; i++)
		{
			extra.put(names[i], values[i]);
		}
		return new DataInput(visit, params, pagin, extra);
	}

	/**
	 * Holder of a service input: it carries the visit, the parameters, the paging and the named
	 * extra values to the service that receives it.
	 */
	private static class DataInput implements IDataInput
	{
		private IVisit visit;

		private IData params;

		private Pagination pagination;

		private IData extra;

		DataInput(IVisit visit, IData params, Pagination pagination, IData extra)
		{
			this.visit = visit;
			this.params = params;
			this.pagination = pagination;
			this.extra = extra;
		}
	}
}
