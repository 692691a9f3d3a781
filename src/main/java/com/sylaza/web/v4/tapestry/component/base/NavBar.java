/*
 * Renders the client side of a paged grid's navigation bar and prepares its paging state. It
 * normalizes the page size and reads the named Pagination from the context. Either it answers a
 * count-only request with record and page totals as ajax data, or it sets the need-count flag,
 * publishes a PageModel, settles the nav id and queues a Wade.initNavPage call. Whether the script
 * and the navbar.js resource go inline or into the page depends on whether the request is an ajax
 * service request.
 */
package com.sylaza.web.v4.tapestry.component.base;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.data.impl.Pagination;
import com.valvalio.web.BaseTempComponent;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * NavBar组件类
 *
 */
public abstract class NavBar extends BaseTempComponent {

	/**
	 * 获取NavBar的name的属性
	 *
	 * @return
	 */
	public abstract String getName();

	/**
	 * 获取取分页Grid的查询条件
	 *
	 * @return
	 */
	public abstract String getCond();

	/**
	 * 获取grid page位置info
	 *
	 * @return
	 */
	public abstract String getAlign();

	/**
	 * 获取grid page类型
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
	 * 设置表格记录数目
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
	 * 设置NarBar PageModel支持Grid扩展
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

	/**
	 * 获取谋否需要显示简单统计
	 *
	 * @return
	 */
	public abstract boolean isNeedStat();

	/**
	 * 获取beforeAction
	 *
	 * @return
	 */
	public abstract String getBeforeAction();

	/**
	 * 获取afterAction
	 *
	 * @return
	 */
	public abstract String getAfterAction();

	/**
	 * overwrite setId
	 */
	public void setId(String value) {
		// Every "$" is removed from the id before it is stored.
		value = StringUtils.replace(value, "$", "");
		super.setId(value);
	}

	/**
	 * BaseComponent:renderComponent
	 */
	public void renderComponent(StringBuilder informalParametersBuilder, IMarkupWriter writer, IRequestCycle cycle) throws Exception {

		// On ajax requests the script is written into the response. Otherwise it is registered
		// with the page near the start of the body.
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
			// The page size is normalized: blank, zero or negative, and any value at or above
			// Pagination.getMaxPageSize() all fall back to the default. Non-numeric text, e.g.
			// "abc", throws.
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
		this.setPageSize(String.valueOf(pageSize));

		//判断mode
		String mode = getMode();
		// "simple" mode turns off record counting below, whatever isNeedCount() returns.
		boolean isSimple = "simple".equals(mode);

		//从上下文中获取Pagination
		Pagination pagin = getContext().getPagination(getName());


		//只需要Count时，只返回记录数与页数
		if (pagin.isOnlyCount()) {
			//初始化简单统计的内容
			this.setRenderContent(false);
			// Count-only branch: no content is rendered, only count and page count go back as ajax
			// data, and the method returns before any PageModel or script is set up.
			IData data = new DataMap();

			//标准页面大小
			pageSize = pagin.getPageSize();

			//记录数
			long count = this.getCount();

			//页数
			int quotient = (int) count / pageSize;
			// The page count is rounded up, e.g. count 45 and pageSize 10 give quotient 4 and
			// remainder 5, so size 5. count is cast to int before dividing.
			int remainder = (int) count % pageSize;
			int size = remainder > 0 ? quotient + 1 : quotient;

			data.put("count", String.valueOf(count));
			data.put("size", String.valueOf(size));

			this.getContext().setAjax(data);
			return;
		}
		pagin.setNeedCount(isSimple ? false : this.isNeedCount());

		//设置PageModel数值，支持Grid扩展
		PageModel pageModel = new PageModel();

		//这边的PageSize要以原始的pagin.pageSize为准
		int paginPageSize = pagin.getOriginPageSize();
		// The PageModel prefers the Pagination's original page size when it is positive, and falls
		// back to the normalized size.
		if (paginPageSize > 0) {
			pageModel.setPageSize(paginPageSize);
		} else {
			pageModel.setPageSize(pageSize);
		}
		pageModel.setRowCount(this.getCount());
		pageModel.setCurrPage(pagin.getCurrent());
		this.setPageModel(pageModel);

		//获取id
		String id = null;
		if (Tapestry.isNonBlank(this.getNavId())) {
			id = this.getNavId();
		} else {
			id = this.getName();
			// When no nav id is set, the name is used and stored back, so later reads of getNavId
			// see it.
			this.setNavId(id);
		}
		String script = "Wade.initNavPage('" + this.getName() + "','" + id + "','" + this.getCond() + "');";

		if (isAjax) {
			this.addScriptContent(writer, script);
		} else {
			// The script is keyed by id + "_init" and wrapped in Wade(function(){...}), so it runs
			// once Wade invokes that callback.
			this.getPage().addScriptAfterBodyBegin(id + "_init", "Wade(function(){\r\n" + script + "\r\n});");
		}

	}
}
