/*
 * A variant of the navigation bar that does nothing on rewind. It has no simple mode and no
 * count-only branch, normalizes the page size the same way, and puts that size directly into the
 * PageModel. It queues the Wade.initNavPage call before the end of the body rather than after its
 * start. Unlike NavBar it finishes by calling super.renderComponent.
 */
package com.sylaza.web.v4.tapestry.component.base;

import com.valvalio.common.data.impl.Pagination;
import com.valvalio.web.BaseTempComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * 分页控件
 *
 */
public abstract class Paging extends BaseTempComponent {

	/**
	 * 获取分页的name的属性
	 *
	 * @return
	 */
	public abstract String getName();

	/**
	 * 获取取数的查询条件
	 *
	 * @return
	 */
	public abstract String getCond();

	/**
	 * 获取位置info
	 *
	 * @return
	 */
	public abstract String getAlign();

	/**
	 * 获取分页类型
	 *
	 * @return
	 */
	public abstract String getMode();

	/**
	 * 获取原始记录数
	 *
	 * @return
	 */
	public abstract long getCount();

	/**
	 * 设置记录数目
	 *
	 * @param count
	 */
	public abstract void setCount(long count);

	/**
	 * 是否需要记录数(精简模式)
	 *
	 * @return
	 */
	public abstract boolean isNeedCount();

	/**
	 * 是否需要Go Page数明细
	 *
	 * @return
	 */
	public abstract boolean isNeedGo();

	/**
	 * 获取PageSize原始值
	 *
	 * @return
	 */
	public abstract String getPageSize();

	/**
	 * 设置PageSize数值要提供给Grid扩展
	 *
	 * @param pageSize
	 */
	public abstract void setPageSize(String pageSize);

	/**
	 * 设置PageModel支持扩展
	 *
	 * @param pageModel
	 */
	public abstract void setPageModel(PageModel pageModel);

	/**
	 * 设置组件的id
	 *
	 * @param navId
	 */
	public abstract void setNavId(String navId);

	/**
	 * 获取组件的id
	 *
	 * @return
	 */
	public abstract String getNavId();


	/* (non-Javadoc)
     * @see com.valvalio.web.BaseComponent#renderComponent(org.apache.tapestry.IMarkupWriter, org.apache.tapestry.IRequestCycle)
     */
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {

		if (cycle.isRewinding())
			return;

		// Ajax requests get navbar.js included inline, other requests register it as a page
		// resource.
		boolean isAjax = isAjaxServiceReuqest(cycle);

		if (isAjax) {
			this.includeScript(writer, "v4/component/base/navbar/navbar.js", true, false);
		} else {
			this.getPage().addResAfterBodyBegin("v4/component/base/navbar/navbar.js", true, false);
		}

		String ps = getPageSize();
		int pageSize = -1;

		//设置PageSize值
		if (Tapestry.isBlank(ps)) {
			// Blank, zero or negative sizes, and sizes at or above the maximum, become the
			// default. Non-numeric text throws the same message key NavBar uses.
			pageSize = Pagination.getDefaultPageSize();
		} else {
			try {
				pageSize = Integer.parseInt(ps);
				if (pageSize <= 0) {
					pageSize = Pagination.getDefaultPageSize();
				}
			} catch (NumberFormatException e) {
				throw new ApplicationRuntimeException(Tapestry.getMessage("NarBar.pageSize-is-not-numeric"), this, null, null);
			}

			if (pageSize >= Pagination.getMaxPageSize()) {
				pageSize = Pagination.getDefaultPageSize();
			}
		}

		//最终pageSize设置
		setPageSize(String.valueOf(pageSize));

		//从上下文中获取Pagination
		Pagination pagin = this.getContext().getPagination(this.getName());

		// isNeedCount() is passed straight through, since this class has no simple mode.
		pagin.setNeedCount(isNeedCount());

		//设置PageModel数值，支持Grid扩展
		PageModel pageModel = new PageModel();
		// Unlike NavBar, the normalized page size is used even if the Pagination holds another
		// size.
		pageModel.setPageSize(pageSize);
		pageModel.setRowCount(this.getCount());
		pageModel.setCurrPage(pagin.getCurrent());
		this.setPageModel(pageModel);

		//获取id
		String id = null;
		if (Tapestry.isNonBlank(this.getNavId())) {
			id = this.getNavId();
		} else {
			id = this.getName();
			// A blank nav id falls back to the name, which is then stored as the nav id.
			this.setNavId(id);
		}
		String script = "Wade.initNavPage('" + this.getName() + "','" + id + "','" + this.getCond() + "');";

		if (isAjax) {
			this.addScriptContent(writer, script);
		} else {
			// In a full page render the init script is placed before the body ends.
			this.getPage().addScriptBeforeBodyEnd(id + "_init", "Wade(function(){\r\n" + script + "\r\n});");
		}

		// The parent render runs after all paging state and scripts are set up.
		super.renderComponent(writer, cycle);
	}
}
