package com.sylaza.web.v4.tapestry.component.base;

import java.io.Serializable;

/**
 * Paging state shown by NavBar and Paging: page size, row count, current page; the page count is
 * derived.
 */
public class PageModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int pageSize;

	private long rowCount;

	private int currPage;

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public long getRowCount() {
		return rowCount;
	}

	public void setRowCount(long rowCount) {
		this.rowCount = rowCount;
	}

	public int getCurrPage() {
		return currPage;
	}

	public void setCurrPage(int currPage) {
		this.currPage = currPage;
	}

	/**
	 * ceil(rowCount / pageSize), 0 when pageSize is not positive.
	 */
	public int getPageCount() {
		if (pageSize <= 0) {
			return 0;
		}
		return (int) ((rowCount + pageSize - 1) / pageSize);
	}
}
