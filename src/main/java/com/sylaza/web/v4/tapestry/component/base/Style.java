/*
 * Writes a stylesheet link element during render and nothing on a rewind. The href is passed
 * through BaseUtil.combineResourceFilePath together with the wade and outer flags, and when
 * caching is off a timestamp query parameter is added first.
 */
package com.sylaza.web.v4.tapestry.component.base;

import com.valvalio.web.BaseComponent;
import com.valvalio.web.util.BaseUtil;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

public abstract class Style extends BaseComponent 
{
	/** 链接href属性 **/
	public abstract String getHref();

	/** 是否缓存 **/
	public abstract boolean isCache();
	
	/** 是否外部 **/
	public abstract boolean isOuter();
	
	/** 是否框架 **/
	public abstract boolean isWade();
	
	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) 
	{
		boolean rewinding = cycle.isRewinding();
		if (!rewinding) 
		{
			// 取参数
			String href = getHref();
			boolean cache = isCache();
			boolean outer = isOuter();
			boolean wade = isWade();
			
			// 是否缓存
			if(!cache && href != null)
			{
				// 加时间戳
				href = href + (href.indexOf("?") > -1 ? "&" : "?");
				// Appends "_=" plus the current milliseconds, joined with & when the href already
				// has a query, so "a.css" becomes "a.css?_=<millis>" and each load differs.
				href = href + "_=" + System.currentTimeMillis();
			}
			
			writer.printRaw("\r\n");

			// 构建Link标签
			writer.beginEmpty("link");

			writer.attributeRaw("type", "text/css");
			writer.attributeRaw("rel", "stylesheet");
			writer.attributeRaw("href", BaseUtil.combineResourceFilePath(href, wade, outer));
			
			renderInformalParameters(writer, cycle, new String[] { "rel", "href" });
		}
	}
}
