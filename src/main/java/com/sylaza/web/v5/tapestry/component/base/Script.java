/*
 * Writes one external script tag whose address BaseUtil.combineResourceFilePath resolves from src
 * and the wade and outer flags. A timestamp query parameter can be appended first so the browser
 * fetches the file again on each load.
 */
package com.sylaza.web.v5.tapestry.component.base;

import com.valvalio.web.BaseComponent;
import com.valvalio.web.util.BaseUtil;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * 外联javascript脚本组件，与tapestry的区别在于组件解析时，我们为用户提供了忽略Javascript文件缓存的功能，<br>
 * 通过参数"cache"设置为"false"之后，该脚本每次加载的时候都会在脚本的地址上面增加时间戳参数
 * 
 *
 */
public abstract class Script extends BaseComponent {
	
	public abstract String getSrc();
	
	public abstract boolean isCache();
	
	public abstract boolean isOuter();
	
	public abstract boolean isWade();
	
	
	@Override
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		boolean rewinding = cycle.isRewinding();
		if (!rewinding) {
		    
		    String src = this.getSrc();
		    boolean cache = this.isCache();
		    boolean outer = isOuter();
		    boolean wade = this.isWade();
		    
		    // With cache false, "a.js" becomes "a.js?_=<millis>" and "a.js?v=1" becomes
		    // "a.js?v=1&_=<millis>"; a null src skips this step.
		    if (!cache && null != src) {
    		    src = src + (src.indexOf("?") > -1 ? "&" : "?");
    		    src = src + "_=" + System.currentTimeMillis();
		    }
			
			writer.printRaw("\r\n");
			writer.begin("script");
			writer.attribute("type", "text/javascript");
			writer.attribute("src", BaseUtil.combineResourceFilePath(src, wade, outer));
			// src is excluded here because it was already written in its resolved form.
			renderInformalParameters(writer, cycle, new String[]{"src"});
			writer.end();
		}
	}
	
}
