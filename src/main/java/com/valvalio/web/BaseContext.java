/*
 * Wraps one servlet request and response for page code: at construction, initialize copies every
 * request parameter into a DataMap, and most other methods read from that map or the raw request.
 * getData narrows parameters by a prefix, and getPagination builds paging settings from prefixed
 * parameters. createData joins the JSON payload from processJson with that paging into a DataBus.
 * A separate ajax DataBus holds the reply payload; getAjax creates an empty one on first use, and
 * each setAjax variant replaces it.
 */
package com.valvalio.web;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataBus;
import com.valvalio.common.data.IVisit;
import com.valvalio.common.data.impl.DataBus;
import com.valvalio.common.data.impl.DataContext;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.data.impl.Pagination;
import com.valvalio.web.view.VisitManager;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;

public class BaseContext implements Serializable
{
	private static final long serialVersionUID = 2183673974949194L;
	/**
	 * http请求对象
	 */
	private HttpServletRequest request = null;
	/**
	 * http响应对象
	 */
	private HttpServletResponse response = null;
	/**
	 * 页面全部参数集合
	 */
	private IData currentData = new DataMap();
	
	/**
	 * Reply payload for ajax calls; stays null until getAjax or a setAjax call fills it.
	 */
	private IDataBus ajax = null;

	/**
	 * 构造函数
	 * @param request HttpServletRequest
	 * @param response HttpServletResponse
	 */
	public BaseContext(HttpServletRequest request, HttpServletResponse response)
	{
		this.request = request;
		this.response = response;
		// initialize runs inside the constructor, so a subclass overriding it sees request and
		// response already set but its own field initialisers not yet applied.
		initialize();
	}

	/**
	 * 初始化函数
	 */
	protected void initialize()
	{
		// 将请求中自带的参数放到Data集合中
		putDataByRequest(request);
	}

	/**
	 * 根据集合名生成DataBus数据总线
	 * @param uiid
	 * @return
	 */
	public IDataBus createData(String uiid)
	{
		// The uiid parameter's JSON becomes the bus data; processJson decides the array shape.
		JSONArray data = processJson(uiid);
		// Uses getPagination with no name, so the parameter prefix comes from the 'pagin' request
		// parameter.
		Pagination pagination = getPagination();
		DataContext dataContext = new DataContext();
		String service = currentData.getString("service","");
		if(!"".equals(service))
		{
			// Records the caller as 'service|listener', e.g. service=page/Users and listener=query
			// gives 'page/Users|query'; skipped when no service parameter was sent.
			dataContext.setAttr("com.valvalio.common.pageName",service + "|" + currentData.getString("listener", ""));
		}
		dataContext.setDataCount(pagination.getCount());
		// Paging is always flagged on here, with count, start and end taken from the Pagination
		// object.
		dataContext.setDataPagin(true);
		dataContext.setPaginStart(pagination.getStart());
		dataContext.setPaginEnd(pagination.getEnd());
		dataContext.setNeedCount(pagination.isNeedCount());
		return new DataBus(dataContext, data);
	}

	/**
	 * 得到Session对象(如果不存在不创建新的)
	 * @return HttpSession
	 */
	public HttpSession getSession()
	{
		// Per the Servlet API this returns null when no session exists yet.
		return request.getSession(false);
	}

	/**
	 * 得到Session对象
	 * @param create 如果不存在是否要创建
	 * @return HttpSession
	 */
	public HttpSession getSession(boolean create)
	{
		return request.getSession(create);
	}

	/**
	 * 得到响应对象
	 * @return HttpServletResponse
	 */
	public HttpServletResponse getResponse()
	{
		return this.response;
	}

	/**
	 * 得到请求对象
	 * @return HttpServletRequest
	 */
	public HttpServletRequest getRequest()
	{
		return this.request;
	}

	/**
	 * 得到当前数据结构
	 * @return
	 */
	public IData getCurrentData()
	{
		return currentData;
	}

	/**
	 * 将请求中的参数放入到Data结构中
	 * @param request HttpServletRequest
	 */
	protected void putDataByRequest(HttpServletRequest request)
	{
		Enumeration fields = request.getParameterNames();
		while(fields.hasMoreElements())
		{
			String field = (String) fields.nextElement();
			String[] values = request.getParameterValues(field);
			// Repeated parameters are joined with commas, so a=1&a=2 stores '1,2'; a single value
			// is stored as is.
			if(values.length > 1)
			{
				currentData.put(field, StringUtils.join(values, ","));
			}
			else
			{
				currentData.put(field, values[0]);
			}
		}
	}

	/**
	 * 得到当前数据结构
	 * @return
	 */
	public IData getData()
	{
		return currentData;
	}

	/**
	 * 得到公共前缀的参数集合
	 * @param group 公共前缀
	 * @param istrim 是否去除前缀
	 */
	public IData getData(String group, boolean istrim)
	{
		IData element = new DataMap();
		String[] names = currentData.getNames();
		for(int i = 0; i < names.length; i++)
		{
			// The underscore is part of the prefix: with group 'q', 'q_name' matches and becomes
			// 'name' when trimmed, while 'qname' and 'qq_name' do not match.
			if(names[i].startsWith(group + "_"))
			{
				element.put(
						istrim ? names[i].substring((group + "_").length()) : names[i], currentData
								.getString(names[i]));
			}
		}
		return element;
	}

	/**
	 * 得到公共前缀的参数集合,并要去掉前缀
	 * @param group 公共前缀
	 */
	public IData getData(String group)
	{
		return getData(group, true);
	}

	/**
	 * 处理JSON串
	 * @param uiid
	 * @return
	 */
	@SuppressWarnings("unchecked")
	protected JSONArray processJson(String uiid)
	{
		JSONArray array = new JSONArray();
		// With no such parameter the result is two empty JSON objects.
		if(!currentData.containsKey(uiid))
		{
			array.add(new JSONObject());
			array.add(new JSONObject());
			return array;
		}
		String value = currentData.getString(uiid);
		// 说明是个数组
		if(value.startsWith("["))
		{
			// A JSON array keeps its parsed length; an empty '[]' is padded to one empty object.
			array = JSONArray.fromObject(value);
			if(array.size() < 1)
			{
				array.add(new JSONObject());
			}
		}
		// 说明是个非数组
		else if(value.startsWith("{"))
		{
			// A single object becomes the first element, followed by an empty object.
			array.add(JSONObject.fromObject(value));
			array.add(new JSONObject());

		}
		// 说明既不是数组也不是非数组
		else
		{
			// Any other text is wrapped as {uiid: value}, and that same instance is added twice.
			JSONObject data = new JSONObject();
			data.put(uiid, value);
			array.add(data);
			array.add(data);
		}
		return array;
	}

	/**
	 * 封装request.getParameter
	 * @param name 参数名
	 * @return 参数值
	 */
	public String getParameter(String name)
	{
		return request.getParameter(name);
	}

	/**
	 * 封装request.getParameter, 参数不存在或为"null"时返回默认值
	 * @param name 参数名
	 * @param def 默认值
	 * @return
	 */
	public String getParameter(String name, String def)
	{
		String value = request.getParameter(name);
		// The literal text 'null' counts as missing, so ?id=null returns def.
		return value != null && !"null".equals(value) ? value : def;
	}

	/**
	 * 封装request.getParameterValues
	 * @param name 参数名
	 * @return
	 */
	public String[] getParameters(String name)
	{
		return request.getParameterValues(name);
	}

	/**
	 * 得到分页对象
	 * @return
	 */
	public Pagination getPagination()
	{
		return getPagination(null);
	}
	
	
    /**
     * 获取visit对象
     * @return
     */
	public IVisit getVisit()
	{
		return VisitManager.getVisit();
	}
	
	/**
	 * 根据请求获取visit对象
	 * @param request
	 * @return
	 */
	public IVisit getVisit(HttpServletRequest request)
	{
		return VisitManager.getVisit(request);
	}

	/**
	 * 得到分页对象
	 * @param name 带前缀参数名
	 * @return
	 */
	public Pagination getPagination(String name)
	{
		Pagination pagin = new Pagination();
		int defps = Pagination.getDefaultPageSize();
		// An explicit name wins; otherwise the value of the 'pagin' request parameter names the
		// prefix.
		String paginname = name != null && !"".equals(name) ? name : getParameter("pagin", "");
		if(paginname == null || "".equals(paginname))
		{
			// Without a prefix, paging starts at page 1, always requests a count, and reads an
			// unprefixed 'pagesize' parameter or the default size.
			pagin.setNeedCount(true);
			pagin.setCurrent(1);
			pagin.setPageSize(getData().getInt("pagesize", defps));
		}
		else
		{
			// Example: pagin=p1 reads p1_current, p1_needcount, p1_count, p1_pagesize and
			// p1_onlycount, with the prefix removed.
			IData data = getData(paginname, true);
			int current = data.getInt("current", 1);
			boolean needCount = data.getBoolean("needcount", true);
			long count = data.getLong("count", 0);
			int pagesize = data.getInt("pagesize", defps);
			boolean isOnlyCount = data.getBoolean("onlycount",false);
			// Read with no default, unlike pagesize above, so the raw value is kept apart from the
			// resolved page size.
			int originPageSize = data.getInt("pagesize"); 
			//如果只需求总数，needCount为true
			if(needCount||isOnlyCount)
			{
				pagin.setNeedCount(true);
			}
			//传值有数据条数，需要根据数据条数计算
			else
			{
				// Reached only when needcount and onlycount are both false; p1_count=250 stores
				// 250 and skips counting, while a missing or zero count leaves needCount false and
				// no count set.
				if(count>0)
				{
					pagin.setCount(count);
					pagin.setNeedCount(false);
				}
				else
				{
					pagin.setNeedCount(needCount);
				}
			}
			pagin.setOriginPageSize(originPageSize);
			pagin.setCurrent(current);
			pagin.setPageSize(pagesize);
			pagin.setOnlyCount(isOnlyCount);
		}
		return pagin;
	}

	public IDataBus getAjax()
	{
		if(ajax == null){
			// Lazily creates an empty-object payload so callers always receive a bus.
			ajax =  new DataBus(new DataContext(),new JSONObject());
		}
		return ajax;
	}

	public void setAjax(String name,String value)
	{
		JSONObject obj = new JSONObject();
		obj.put(name, value);
		// Each setter replaces the whole payload; earlier values are not merged.
		ajax = new DataBus(new DataContext(), obj);
	}
	
	public void setAjaxCheck(String code,String info)
	{
		JSONObject obj = new JSONObject();
		// Result-check payload with the fixed keys rscode and rsinfo.
		obj.put("rscode", code);
		obj.put("rsinfo", info);
		ajax = new DataBus(new DataContext(), obj);
	}

	public void setAjax(JSONObject json)
	{
		ajax = new DataBus(new DataContext(), json);
	}

	public void setAjax(JSONArray json)
	{
		ajax = new DataBus(new DataContext(), json);
	}

	public void setAjax(Map data)
	{
		ajax = new DataBus(new DataContext(), data);
	}

	public void setAjax(List dataset)
	{
		ajax = new DataBus(new DataContext(), dataset);
	}

	public void setAjax(IDataBus bus)
	{
		ajax = bus;
	}

}
