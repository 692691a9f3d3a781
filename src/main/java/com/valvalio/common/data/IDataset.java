package com.valvalio.common.data;

import java.util.List;

/**
 * A list of rows. toString() gives JSON array text.
 */
public interface IDataset extends List<Object>
{
	/** Element index as IData. */
	public IData getData(int index);
}
