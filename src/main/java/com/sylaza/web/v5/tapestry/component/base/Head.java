/*
 * Writes the page's head element: meta tags, script and stylesheet tags, then the component's own
 * body. Settings read once from GlobalCfg when the class loads decide the X-UA-Compatible content,
 * whether built-in JS and CSS bundles are suppressed, whether ie8.css is added, and whether a
 * MessageBox switch is written. writeMeta builds a "ctx" meta tag whose attributes carry the page
 * name, Ajax service name, release number, default button and focus, and URL parameters.
 * appendParams gathers those parameters from the request, the session and global configuration
 * through the three parse methods into one map. writeScript then writes built-in scripts,
 * configured script items, included scripts, built-in CSS, configured style items and the
 * MessageBox switch, in that order.
 */
package com.sylaza.web.v5.tapestry.component.base;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseComponent;
import com.valvalio.web.util.BaseUtil;
import com.sylaza.web.config.WebResourceItem;
import com.sylaza.web.config.WebResourceXML;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpSession;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IPage;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

public abstract class Head extends BaseComponent
{
    /**
     * Prefix of the language script path; with language "en" the script is
     * "v5/jcl/i18n/code.en.js".
     */
    private static final String i18nJSName = "i18n/code.";
    /**
     * When this is non-blank it is used verbatim as the X-UA-Compatible content, overriding the
     * Trident-based choice in writeMeta.
     */
    private static final String compatibleXUA = GlobalCfg.getProperty("browser.compatible.XUA", "");
    /**
     * The value "all" or "v5" suppresses the built-in JS bundle for every page; configured script
     * items and include.js scripts are still written.
     */
    private static final String headNoneJs = GlobalCfg.getProperty("ui.head.nonejs", "");
    /**
     * The value "all" or "v5" suppresses base.css and ie8.css; configured stylesheet items are
     * still written.
     */
    private static final String headNoneCss = GlobalCfg.getProperty("ui.head.nonecss", "");
    /**
     * Defaults to true, so ie8.css is added unless the property is set to something other than
     * "true".
     */
    private static final boolean isCompatibleIE8 = "true".equals(GlobalCfg.getProperty("browser.compatible.ie8", "true"));
    /**
     * Defaults to true; the MessageBox script in writeScript is written only when this is false.
     */
    private static final boolean isMessageBoxFullMode = "true".equals(GlobalCfg.getProperty("ui.component.messagebox.fullmode", "true"));
    
    public abstract boolean isNoneJs();
    
    public abstract boolean isNoneCss();
    
    public abstract boolean isSimpleJs();
    
    public abstract String getCharset();
    
    public abstract String getIncludeJs();
    
    public abstract String getDefaultButton();
    
    public abstract String getDefaultFocus();
    
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
    {
        boolean rewinding = cycle.isRewinding();
        
        // During rewind nothing is written. Any exception is rethrown by Utility.error as a
        // BaseException carrying its message.
        if (!rewinding)
            try
            {
                // Order matters: meta tags, then scripts and styles, then renderBody, so template
                // content inside the component lands after the generated tags.
                writer.printRaw("\n");
                writer.begin("head");
                
                writeMeta(writer, cycle);
                
                writeScript(writer, cycle);
                
                writer.printRaw("\n");
                
                renderBody(writer, cycle);
                
                writer.printRaw("\n");
                writer.end("head");
            }
            catch (Exception e)
            {
                Utility.error(e.getMessage());
            }
    }
    
    private void writeMeta(IMarkupWriter writer, IRequestCycle cycle)
    {
        IPage page = cycle.getPage();
        String pageName = page.getPageName();
        String ajax = AjaxService.SERVICE_NAME;
        int ieTrident = -1;

        String userAgent = cycle.getRequestContext().getRequest().getHeader("User-Agent");
        if (userAgent != null && !"".equals(userAgent.trim()))
        {
            // Reads the engine version from the User-Agent, e.g. "...Trident/5.0..." gives group 2
            // = "5" and ieTrident = 5; only the first match counts, and -1 means no token was
            // found.
            Pattern p = Pattern.compile("(Trident|WadeTrid)\\/(\\d+)");
            Matcher m = p.matcher(userAgent);
            if (m.find())
            {
                ieTrident = (int) Double.parseDouble(m.group(2));
            }
        }
        
        StringAppender sb = new StringAppender();
        // A configured X-UA value wins; otherwise only Trident 5 gets "IE=8", and every other
        // value, including -1, gets "IE=edge,chrome=1".
        if (compatibleXUA != null && !"".equals(compatibleXUA.trim()))
        {
            sb.append("\r\n" + "<meta http-equiv=\"X-UA-Compatible\" content=\"" + compatibleXUA + "\" />");
        }
        else
        {
            sb.append("\r\n" + "<meta http-equiv=\"X-UA-Compatible\" content=\"" + ((ieTrident == 5) ? "IE=8" : "IE=edge,chrome=1") + "\" />");
        }
        sb.append("\r\n" + "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=" + getCharset() + "\" />");
        sb.append("\r\n" + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, minimum-scale=1, maximum-scale=1\" />");
        sb.append("\r\n" + "<meta name=\"format-detection\" content=\"telephone=no,email=no,adress=no\" />");
        // The ctx meta tag is opened here and stays open; each two-argument append adds
        // name="value" plus a space, and the tag is closed with "/>" after the informal
        // parameters.
        sb.append("\r\n" + "<meta ");
        sb.append("id", "ctx");
        sb.append("page", pageName);
        sb.append("ajax", ajax);
        sb.append("v", GlobalCfg.getReleaseNumber());
        // Blank defaults are still written as empty attributes, so defaultButton and defaultFocus
        // are always present on the ctx tag.
        if (!Tapestry.isBlank(getDefaultButton()))
        {
            sb.append("defaultButton", getDefaultButton());
        }
        else
        {
            sb.append("defaultButton", "");
        }
        if (!Tapestry.isBlank(getDefaultFocus()))
        {
            sb.append("defaultFocus", getDefaultFocus());
        }
        else
        {
            sb.append("defaultFocus", "");
        }
        sb.append("productmode", GlobalCfg.getProperty("productmode", "true"));
        sb.append("oldAjaxJsonData", GlobalCfg.isOldAjaxJsonData() + "");
        // Adds one attribute per configured URL parameter, plus a urlparams attribute listing
        // their keys.
        appendParams(cycle, sb);

        // Informal parameters are rendered into the same buffer, so they become attributes of the
        // still-open ctx meta tag.
        renderInformalParameters(sb.getBuilder(), cycle);
        
        sb.append("/>");
        writer.printRaw(sb.toString());
    }
    
    private void writeScript(IMarkupWriter writer, IRequestCycle cycle)
    {
        // The items are fetched once and scanned twice: first for javascript entries, then, after
        // the include.js scripts and built-in CSS, for stylesheet entries.
        List<WebResourceItem> items = WebResourceXML.getInstance().getItems();
        // Js
        if (!"all".equals(headNoneJs) && !"v5".equals(headNoneJs) && !isNoneJs())
        {
            // jcl.jquery defaults to false; when true, jQuery and its adapter replace jcl-base.js
            // as the first script, and the rest of the bundle is the same in both cases.
            boolean jquery = "true".equals(GlobalCfg.getProperty("jcl.jquery", "false"));
            if (jquery)
            {
                // jQuery base
                writer.printRaw("\r\n" + "<script type=\"text/javascript\" src=\"" + BaseUtil.combineResourceFilePath("v5/jcl/jq/jquery-1.9.1.js", true, false) + "\"></script>");
                // jQuery base adapter
                writer.printRaw("\r\n" + "<script type=\"text/javascript\" src=\"" + BaseUtil.combineResourceFilePath("v5/jcl/jq/adapter-1.9.1.js", true, false) + "\"></script>");
            }
            else
            {
                // jclbase
                writer.printRaw("\r\n" + "<script type=\"text/javascript\" src=\"" + BaseUtil.combineResourceFilePath("v5/jcl/jcl-base.js", true, false) + "\"></script>");
            }
            // jcl.js
            writer.printRaw("\r\n" + "<script type=\"text/javascript\" src=\"" + BaseUtil.combineResourceFilePath("v5/jcl/jcl.js", true, false) + "\"></script>");
            // i18n
            String language = GlobalCfg.getLanguage();
            // The language comes from GlobalCfg, so every page loads the same i18n file regardless
            // of the request.
            writer.printRaw("\r\n" + "<script type=\"text/javascript\" src=\"" + BaseUtil.combineResourceFilePath("v5/jcl/" + i18nJSName + language + ".js", true, false) + "\"></script>");
            // jcl-plugins.js
            writer.printRaw("\r\n" + "<script type=\"text/javascript\" src=\"" + BaseUtil.combineResourceFilePath("v5/jcl/jcl-plugins.js", true, false) + "\"></script>");
            // jcl-ui.js
            writer.printRaw("\r\n" + "<script type=\"text/javascript\" src=\"" + BaseUtil.combineResourceFilePath("v5/jcl/jcl-ui.js", true, false) + "\"></script>");

            // A simpleJs head omits only jcl-tapestry.js; the rest of the built-in bundle is still
            // written.
            if (!isSimpleJs())
            {
                // jcl-tapestry.js
                writer.printRaw("\r\n" + "<script type=\"text/javascript\" src=\"" + BaseUtil.combineResourceFilePath("v5/jcl/jcl-tapestry.js", true, false) + "\"></script>");
            }
        }
        // Only items of type "javascript" whose "for" is null or "v5" are used; a non-empty path
        // wins over inline content, and an item with neither is skipped.
        if (items != null)
        {
            for (WebResourceItem item : items)
            {
                if ("javascript".equals(item.getType()))
                {
                    if (null == item.getFor() || "v5".equals(item.getFor()))
                    {
                        // javascript
                        if (item.getPath() != null && !"".equals(item.getPath()))
                        {
                            // Item paths use the one-argument combineResourceFilePath, unlike the
                            // built-in files, which pass explicit flags.
                            writer.printRaw("\r\n" + "<script type=\"text/javascript\" src=\"" + BaseUtil.combineResourceFilePath(item.getPath()) + "\"></script>");
                        }
                        else if (item.getContent() != null && !"".equals(item.getContent()))
                        {
                            // Inline item content is wrapped in //<![CDATA[ ... //]]> lines so the
                            // markup stays well-formed XML while the comment markers keep the
                            // script valid.
                            writer.begin("script");
                            writer.attribute("type", "text/javascript");
                            writer.printRaw("\n//<![CDATA[\n");
                            writer.printRaw(item.getContent());
                            writer.printRaw("\n//]]>\n");
                            writer.printRaw("\n");
                            writer.end();
                        }
                    }
                }
            }
        }
        writeIncludeJs(writer, cycle);

        // CSS
        if (!"all".equals(headNoneCss) && !"v5".equals(headNoneCss) && !isNoneCss())
        {
            // v5/ecl/css/base.css
            writer.printRaw("\r\n" + "<link type=\"text/css\" rel=\"stylesheet\" href=\"" + BaseUtil.combineResourceFilePath("v5/ecl/css/base.css", true, false) + "\" />");
            // Checked only inside the CSS block, so ie8.css is skipped whenever the built-in CSS
            // is suppressed.
            if (isCompatibleIE8)
            {
                // ie8
                writer.printRaw("\r\n" + "<link type=\"text/css\" rel=\"stylesheet\" href=\"" + BaseUtil.combineResourceFilePath("v5/ecl/css/ie8.css", true, false) + "\" />");
            }
        }
        if (items != null)
        {
            for (WebResourceItem item : items)
            {
                if ("stylesheet".equals(item.getType()))
                {
                    if (null == item.getFor() || "v5".equals(item.getFor()))
                    {
                        // stylesheet
                        if (item.getPath() != null && !"".equals(item.getPath()))
                        {
                            // Path-based stylesheet items get media="screen"; inline style items
                            // are written without a media attribute.
                            writer.printRaw("\r\n" + "<link type=\"text/css\" rel=\"stylesheet\" href=\"" + BaseUtil.combineResourceFilePath(item.getPath()) + "\" media=\"screen\"/>");
                        }
                        else if (item.getContent() != null && !"".equals(item.getContent()))
                        {
                            writer.begin("style");
                            writer.attribute("type", "text/css");
                            writer.printRaw(item.getContent());
                            writer.printRaw("\n");
                            writer.end();
                        }
                    }
                }
            }
        }

        // messagebox
        if (!isMessageBoxFullMode)
        {
            // This runs only when full mode is off, so the emitted assignment is always
            // fullMode=false, and it is guarded so nothing happens if Wade.MessageBox is not
            // defined.
            StringBuilder script = new StringBuilder();
            script.append("\n" + "<script type=\"text/javascript\">");
            script.append("\n" + "//<![CDATA[");
            script.append("\n" + "if(Wade.MessageBox){Wade.MessageBox.fullMode=" + isMessageBoxFullMode + ";}");
            script.append("\n" + "//]]>");
            script.append("\n" + "</script>");
            writer.printRaw(script.toString());
        }

    }
    
    /**
     * Writes a script tag for each entry in the global include.js list first, then for each entry
     * in the component's includeJs parameter; both lists are split on commas, each entry is
     * trimmed, and blank entries are skipped. For example, "a.js, ,b.js" yields a.js and b.js.
     * Duplicates across the two lists are written twice.
     */
    public void writeIncludeJs(IMarkupWriter writer, IRequestCycle cycle)
    {
        // include js in config
        String incJs = GlobalCfg.getProperty("include.js");
        if (incJs != null && !"".equals(incJs.trim()))
        {
            String[] includes = incJs.split(",");
            for (String js : includes)
            {
                if (js != null && !"".equals(js.trim()))
                    writer.printRaw("\r\n" + "<script type=\"text/javascript\" src=\"" + BaseUtil.combineResourceFilePath(js.trim()) + "\"></script>");
            }
        }
        // include js in param
        incJs = getIncludeJs();
        if (incJs != null && !"".equals(incJs.trim()))
        {
            String[] includes = incJs.split(",");
            for (String js : includes)
            {
                if (js != null && !"".equals(js.trim()))
                    writer.printRaw("\r\n" + "<script type=\"text/javascript\" src=\"" + BaseUtil.combineResourceFilePath(js.trim()) + "\"></script>");
            }
        }
    }
    
    /**
     * Reads three comma-separated name lists from config and fills one map in the order request,
     * session, global, so a later source replaces an earlier entry with the same key. For example,
     * "userId" listed for both request and session ends with the session value, or "" if the
     * session has none. A key "a:b" looks up a, then b, and is written as the attribute b.
     * Iteration is over a HashMap, so attribute order is not fixed.
     */
    private void appendParams(IRequestCycle cycle, StringAppender sb)
    {
        // 获取global name
        String global = GlobalCfg.getProperty("url.parameter.global.names");
        // 获取session name
        String session = GlobalCfg.getProperty("url.parameter.session.names");
        // 获取request name
        String request = GlobalCfg.getProperty("url.parameter.request.names");

        // 存放request的值的临时map
        Map<String, String> requestMap = new HashMap<String, String>();

        // 如果request name不为空则解析request name
        String param = null;
        String[] params = null;
        // Each name is trimmed, and empty entries such as those produced by "x,,y" are ignored.
        if (request != null && request.length() > 0)
        {
            params = request.split(",");
            for (int i = 0; i < params.length; i++)
            {
                param = params[i].trim();
                if (param.length() > 0)
                    parseRequestParam(requestMap, param, cycle);
            }
        }
        // 如果session name不为空则解析session name
        if (session != null && session.length() > 0)
        {
            params = session.split(",");
            for (int i = 0; i < params.length; i++)
            {
                param = params[i].trim();
                if (param.length() > 0)
                {
                    // Session names are looked up only when the request context returns a session;
                    // with none, they add nothing to the map.
                    HttpSession hs = cycle.getRequestContext().getSession();
                    if (hs != null)
                    {
                        parseSessionParam(requestMap, param, hs);
                    }
                }
            }

        }
        // 如果global name不为空则解析global name
        if (global != null && global.length() > 0)
        {
            params = global.split(",");
            for (int i = 0; i < params.length; i++)
            {
                param = params[i].trim();
                if (param.length() > 0)
                    parseGlobalParam(requestMap, param);
            }

        }

        Iterator<String> iter = requestMap.keySet().iterator();
        String urlparams = "";
        while (iter.hasNext())
        {
            String name = iter.next();
            int index = name.indexOf(":");
            // urlparams collects the full keys including any colon part, e.g.
            // "deptId:dept,userId".
            urlparams += name + ",";
            String value = null;
            try
            {
                // Values are URL-encoded with the global charset, e.g. "a b" becomes "a+b".
                value = URLEncoder.encode(requestMap.get(name), GlobalCfg.getCharset());
            }
            catch (UnsupportedEncodingException e)
            {
                log.error("urlparam encode error:", e);
            }
            if (index != -1)
            {
                // For a "first:second" key the attribute is named after the part after the colon,
                // e.g. "deptId:dept" is written as dept="...".
                sb.append(name.substring(index + 1), value);
            }
            else
            {
                sb.append(name, value);
            }
        }
        // The trailing comma is dropped; with an empty map the attribute is urlparams="".
        sb.append("urlparams", (urlparams.length() == 0) ? "" : (urlparams.substring(0, urlparams.length() - 1)));

    }

    /**
     * 获取系统自定义的参数
     */
    private String getSystemDefault(String name)
    {
        // Only "page", matched case-insensitively, has a system value (the current page name);
        // every other name returns null, so it falls through to the request, session or config
        // lookup.
        if ("page".equals(name.toLowerCase()))
        {
            return this.getPage().getPageName();
        }
        return null;
    }

    /**
     * 解析request name
     */
    private void parseRequestParam(Map<String, String> map, String name, IRequestCycle cycle)
    {

        // Without a colon, a name that getSystemDefault resolves, such as "page", adds nothing to
        // the map; any other name is stored with its request parameter value or "". For example,
        // with "dept:org", if dept is absent and org=5, the entry "dept:org" ends as "5".
        int index = name.indexOf(":");
        // 如果只有一个参数
        if (index == -1)
        {
            String sysparam = getSystemDefault(name);
            if (sysparam == null)
            {
                String value = cycle.getRequestContext().getParameter(name);
                if (value != null && !"".equals(value))
                    map.put(name, value);
                else
                    map.put(name, "");
            }
        }
        // 如果有两个参数，先去找第一个，找不到再去找第二个
        else
        {
            // The first part is looked up first and always stores a value, "" when nothing is
            // found, so the check below amounts to testing for an empty string.
            String real = name.substring(0, index);
            String sysparam = getSystemDefault(real);
            if (sysparam == null)
            {
                String value = cycle.getRequestContext().getParameter(real);
                if (value != null && !"".equals(value))
                    map.put(name, value);
                else
                    map.put(name, "");
            }
            else
            {
                map.put(name, sysparam);
            }
            // The second part is tried only when the first gave "", and its result overwrites that
            // "" even if it is also empty.
            if (!map.containsKey(name) || map.get(name) == null || "".equals(map.get(name)))
            {
                real = name.substring(index + 1);
                sysparam = getSystemDefault(real);
                if (sysparam == null)
                {
                    String value = cycle.getRequestContext().getParameter(real);
                    if (value != null && !"".equals(value))
                        map.put(name, value);
                    else
                        map.put(name, "");
                }
                else
                    map.put(name, sysparam);
            }
        }
    }

    /**
     * 解析session name
     */
    private void parseSessionParam(Map<String, String> map, String name, HttpSession session)
    {

        // Follows the same rules as parseRequestParam, but reads session attributes and stores
        // their toString(); an attribute whose string form is empty counts as missing.
        int index = name.indexOf(":");
        // 如果只有一个参数
        if (index == -1)
        {
            String sysparam = getSystemDefault(name);
            if (sysparam == null)
            {
                Object value = session.getAttribute(name);
                if (value != null && !"".equals(value.toString()))
                    map.put(name, value.toString());
                else
                    map.put(name, "");
            }
        }
        // 如果有两个参数，先去找第一个，找不到再去找第二个
        else
        {
            // The first name is resolved through the system default, then the session attribute,
            // always leaving a value for the fallback check below.
            String real = name.substring(0, index);
            String sysparam = getSystemDefault(real);
            if (sysparam == null)
            {
                Object value = session.getAttribute(real);
                if (value != null && !"".equals(value.toString()))
                    map.put(name, value.toString());
                else
                    map.put(name, "");
            }
            else
                map.put(name, sysparam);
            // Falls back to the part after the colon only when the first lookup stored "".
            if (!map.containsKey(name) || map.get(name) == null || "".equals(map.get(name)))
            {
                real = name.substring(index + 1);
                sysparam = getSystemDefault(real);
                if (sysparam == null)
                {
                    Object value = session.getAttribute(real);
                    if (value != null && !"".equals(value.toString()))
                        map.put(name, value.toString());
                    else
                        map.put(name, "");
                }
                else
                    map.put(name, sysparam);
            }
        }
    }

    /**
     * 解析global name
     */
    private void parseGlobalParam(Map<String, String> map, String name)
    {
        // Follows the same rules as parseRequestParam, but the values come from GlobalCfg
        // properties, so they are the same for every request.
        int index = name.indexOf(":");
        // 如果只有一个参数
        if (index == -1)
        {
            String sysparam = getSystemDefault(name);
            if (sysparam == null)
            {
                String value = GlobalCfg.getProperty(name);
                if (value != null && !"".equals(value))
                    map.put(name, value.toString());
                else
                    map.put(name, "");
            }
        }
        // 如果有两个参数，先去找第一个，找不到再去找第二个
        else
        {
            // The first part is tried first; a null or empty property stores "", which the check
            // below treats as missing.
            String real = name.substring(0, index);
            String sysparam = getSystemDefault(real);
            if (sysparam == null)
            {
                String value = GlobalCfg.getProperty(real);
                if (value != null && !"".equals(value))
                    map.put(name, value.toString());
                else
                    map.put(name, "");
            }
            else
                map.put(name, sysparam);
            // Only an empty result from the first part triggers the lookup of the second part.
            if (!map.containsKey(name) || map.get(name) == null || "".equals(map.get(name)))
            {
                real = name.substring(index + 1);
                sysparam = getSystemDefault(real);
                if (sysparam == null)
                {
                    String value = GlobalCfg.getProperty(real);
                    if (value != null && !"".equals(value))
                        map.put(name, value.toString());
                    else
                        map.put(name, "");
                }
                else
                    map.put(name, sysparam);
            }
        }
    }

    /**
     * 字符串拼接
     */
    class StringAppender
    {
        /**
         * Holds the whole ctx meta markup; it is handed out through getBuilder so informal
         * parameters write into it directly.
         */
        private StringBuilder sb = new StringBuilder();

        public StringBuilder getBuilder()
        {
            return sb;
        }

        public StringAppender()
        {
        }

        public StringBuilder append(String string)
        {
            return sb.append(string);
        }

        public StringBuilder append(String name, String value)
        {
            // Writes name="value" followed by a space, so consecutive attributes stay separated,
            // e.g. append("id","ctx") adds id="ctx" followed by a space.
            return sb.append(name + "=\"" + value).append("\" ");
        }

        @Override
        public String toString()
        {
            return sb.toString();
        }

    }
}
