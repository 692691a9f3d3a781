/*
 * A base Tapestry page that adds logging guarded by log level, HTML escaping, URL encoding in the
 * configured charset, message lookup and a per-render registry of component ids. The resource
 * overloads that take flags all build a "flag,flag,path" string and pass it to the one-string
 * addResAfterBodyBegin or addResBeforeBodyEnd. Those methods split the string, resolve it with
 * BaseUtil.combineResourceFilePath and hand the result to BasePage. The id registry covers one
 * render, because cleanupAfterRender empties it after the superclass cleanup. redirectTo looks up
 * a listener by name and fires it at once, on this page or on another page that it activates
 * first.
 */
package com.valvalio.web.view.page;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.web.util.BaseUtil;
import com.sylaza.web.lang.Lang;

import java.io.Writer;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.tapestry.IActionListener;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.html.BasePage;

/**
 * Description: 抽象页面<br/>
 */
public abstract class AbstractPage extends BasePage
{
    /**
     * One logger under the AbstractPage category, shared by every subclass, so all page logging
     * appears under that one name.
     */
    protected static final transient Logger log = Logger.getLogger(AbstractPage.class);
    
    /**
     * Read once when the class loads and returned by getGlobal.
     */
    protected static transient GlobalCfg global = GlobalCfg.getInstance();

    // 页面使用时间
    private long useTime = -1;
    
    /**
     * Holds the ids registered during the current render; contains makes each check a linear scan.
     */
    private List<String> componentUniqueIdList = new ArrayList<String>();

    /**
     * debug
     * 
     * @param message
     */
    public void debug(String message)
    {
        if (log.isDebugEnabled())
        {
            log.debug(message);
        }
    }

    /**
     * info
     * 
     * @param message
     */
    public void info(String message)
    {
        if (log.isInfoEnabled())
        {
            log.info(message);
        }
    }

    /**
     * error message log to file
     * 
     * @param message
     */
    public void error(String message)
    {
        if (log.isEnabledFor(Level.ERROR))
        {
            log.error(message);
        }
    }

    /**
     * register component unique id
     * 
     * @param uniqueId
     * @return false if the id is already registered
     */
    public boolean registerComponentUniqueId(String uniqueId)
    {
        // Null or blank ids are never stored and always accepted, so components without an id
        // never clash with each other.
        if (uniqueId == null || "".equals(uniqueId.trim()))
        {
            return true;
        }

        // A duplicate is rejected: registering "grid1" a second time in the same render returns
        // false and leaves the list unchanged.
        if (componentUniqueIdList.contains(uniqueId))
        {
            return false;
        }

        // ArrayList.add returns true, so the first registration of an id yields true.
        return componentUniqueIdList.add(uniqueId);
    }

    /**
     * 对URL编码,采用统一的编码
     * 
     * @param url
     * @return
     * @throws Exception
     */
    public String urlEncode(String url) throws Exception
    {
        // The charset comes from GlobalCfg, so every URL encoded here uses the same encoding; an
        // unsupported charset name makes URLEncoder throw.
        return URLEncoder.encode(url, GlobalCfg.getCharset());
    }

    /**
     * safe print for html
     * 
     * @param html
     * @return
     */
    public String safePrint(String html)
    {
        // Escapes HTML special characters, e.g. "<b>" becomes "&lt;b&gt;".
        return StringEscapeUtils.escapeHtml(html);
    }

    /**
     * safe print for html
     * 
     * @param html
     */
    public void safePrint(Writer writer, String html) throws Exception
    {
        // Writes the escaped text straight into the writer instead of returning a string.
        StringEscapeUtils.escapeHtml(writer, html);
    }

    /**
     * support JS-PDC
     */
    @Override
    public void addResAfterBodyBegin(String path)
    {
        // Null or blank paths add nothing.
        if (path != null && !"".equals(path.trim()))
        {
            // "true,false,js/a.js" splits into three values: the first flag is true, the second is
            // false and the path is js/a.js. Any other count, such as a plain path with no comma,
            // passes the whole string to the one-argument combineResourceFilePath.
            String[] values = path.split(",");
            // JS-PDC
            if (values.length == 3)
            {
                // A flag counts as set only if it equals "true" exactly; "TRUE" or "yes" read as
                // false.
                super.addResAfterBodyBegin(BaseUtil.combineResourceFilePath(values[2], "true"
                        .equals(values[0]), "true".equals(values[1])));
            }
            else
            {
                super.addResAfterBodyBegin(BaseUtil.combineResourceFilePath(path));
            }
        }
    }

    /**
     * support JS-PDC
     */
    public void addResAfterBodyBegin(String path, boolean outer_res)
    {
        if (path != null && !"".equals(path.trim()))
        {
            // Fixes the first flag to false and re-enters the one-string overload, which takes the
            // three-value branch.
            addResAfterBodyBegin("false," + outer_res + "," + path);
        }
    }

    /**
     * support JS-PDC
     */
    @Override
    public void addResAfterBodyBegin(String path, boolean wade_res, boolean outer_res)
    {
        if (path != null && !"".equals(path.trim()))
        {
            // Concatenating the booleans yields "true" or "false", which is exactly the text the
            // three-value branch compares against.
            addResAfterBodyBegin(wade_res + "," + outer_res + "," + path);
        }
    }

    /**
     * support JS-PDC
     */
    @Override
    public void addResBeforeBodyEnd(String path)
    {
        if (path != null && !"".equals(path.trim()))
        {
            // Parses the same "flag,flag,path" format as addResAfterBodyBegin, but the resource
            // goes before the end of the body.
            String[] values = path.split(",");
            // JS-PDC
            if (values.length == 3)
            {
                super.addResBeforeBodyEnd(BaseUtil.combineResourceFilePath(values[2], "true"
                        .equals(values[0]), "true".equals(values[1])));
            }
            else
            {
                super.addResBeforeBodyEnd(BaseUtil.combineResourceFilePath(path));
            }
        }
    }

    /**
     * support JS-PDC
     */
    public void addResBeforeBodyEnd(String path, boolean outer_res)
    {
        if (path != null && !"".equals(path.trim()))
        {
            // Fixes the first flag to false, as the matching addResAfterBodyBegin overload does.
            addResBeforeBodyEnd("false," + outer_res + "," + path);
        }
    }

    /**
     * support JS-PDC
     */
    public void addResBeforeBodyEnd(String path, boolean wade_res, boolean outer_res)
    {
        if (path != null && !"".equals(path.trim()))
        {
            addResBeforeBodyEnd(wade_res + "," + outer_res + "," + path);
        }
    }
    
    @Override
	protected void cleanupAfterRender(IRequestCycle cycle) {
    	super.cleanupAfterRender(cycle);
    	// Cleared after the superclass cleanup, so the next render of this page instance starts
    	// with no registered ids.
    	componentUniqueIdList.clear();
    }

    /**
     * 自动跳转指定的事件
     * 
     * @param event
     */
    public void redirectTo(String event)
    {
    	IRequestCycle requestCycle = this.getRequestCycle();
    	// The named listener must exist and be an IActionListener; it runs right away within the
    	// current request cycle.
    	IActionListener listener = (IActionListener) this.getListeners().getListener(event);
        listener.actionTriggered(this, requestCycle);
    }

    public void redirectTo(String pageName, String eventName)
    {
    	IRequestCycle requestCycle = this.getRequestCycle();
    	// Activates the target page first; a null or empty event name only switches the page and
    	// fires no listener.
    	BasePage page = (BasePage)requestCycle.getPage(pageName);
    	requestCycle.activate(page);
    	if (eventName != null && !"".equals(eventName))
    	{
    		IActionListener listener = (IActionListener) page.getListeners().getListener(eventName);
    		listener.actionTriggered(page, page.getRequestCycle());
    	}
    }

    /**
     * Holds -1 until set; ProtectedPage stores a start timestamp in it and later replaces that
     * with the elapsed milliseconds.
     */
    public long getUseTime()
    {
        return useTime;
    }

    public void setUseTime(long useTime)
    {
        this.useTime = useTime;
    }

    public GlobalCfg getGlobal()
    {
        return global;
    }
    
    public String getLabel(String code) {
		// Same as getLabel with no substitution parameters.
		return getLabel(code, null);
	}

	public String getLabel(String code, String[] params) {
		// Resolves the message code through Lang, filling in params when it is given.
		return Lang.get(code, params);
	}
}
