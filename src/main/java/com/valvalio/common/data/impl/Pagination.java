package com.valvalio.common.data.impl;

/**
 * Paging of a query: 1-based current page, page size and row count.
 */
public class Pagination
{
	private static final int DEFAULT_PAGE_SIZE = 20;

	private static final int MAX_PAGE_SIZE = 1000;

	private int current = 1;

	private int pageSize = DEFAULT_PAGE_SIZE;

	private int originPageSize = 0;

	private long count = 0;

	private boolean needCount = true;

	private boolean onlyCount = false;

	/** Rows per page when none or an unusable size is given. */
	public static int getDefaultPageSize()
	{
		return DEFAULT_PAGE_SIZE;
	}

	/** Page sizes from this value up fall back to the default. */
	public static int getMaxPageSize()
	{
		return MAX_PAGE_SIZE;
	}

	public int getCurrent()
	{
		return current;
	}

	public void setCurrent(int current)
	{
		this.current = current;
	}

	public int getPageSize()
	{
		return pageSize;
	}

	public void setPageSize(int pageSize)
	{
		this.pageSize = pageSize;
	}

	/** The page size the client sent, 0 if none. */
	public int getOriginPageSize()
	{
		return originPageSize;
	}

	public void setOriginPageSize(int originPageSize)
	{
		this.originPageSize = originPageSize;
	}

	public long getCount()
	{
		return count;
	}

	public void setCount(long count)
	{
		this.count = count;
	}

	public boolean isNeedCount()
	{
		return needCount;
	}

	public void setNeedCount(boolean needCount)
	{
		this.needCount = needCount;
	}

	public boolean isOnlyCount()
	{
		return onlyCount;
	}

	public void setOnlyCount(boolean onlyCount)
	{
		this.onlyCount = onlyCount;
	}

	/** First row of the current page, 0-based: (current - 1) * pageSize. */
	public long getStart()
	{
		return (long) (current - 1) * pageSize;
	}

	/** End of the current page (exclusive): current * pageSize. */
	public long getEnd()
	{
		return (long) current * pageSize;
	}
}
