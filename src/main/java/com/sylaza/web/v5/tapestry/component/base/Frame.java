/*
 * Renders a hidden iframe, a loading-message block after it, and a script that builds a Wade.Frame
 * object for the iframe in the browser. The name parameter becomes the iframe's name and id, and
 * it is also the window property that holds the script object. The title, page, listener, params,
 * subsys, src and init parameters reach the browser only in that object's config, not as iframe
 * attributes. On an Ajax request the frame.js file and the init script are written inline through
 * the writer; otherwise both are registered with the page. Nothing is written while the cycle
 * rewinds.
 */
package com.sylaza.web.v5.tapestry.component.base;

import com.valvalio.web.BaseComponent;

import net.sf.json.util.JSONUtils;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

public abstract class Frame extends BaseComponent
{
    public abstract String getName();

    public abstract String getClassName();

    public abstract String getStyle();

    public abstract String getTitle();

    public abstract String getPageName();

    public abstract String getListenerName();

    public abstract String getParams();

    public abstract String getSubsys();

    public abstract String getSrc();

    public abstract boolean isInit();

    /**
     * The name parameter doubles as the unique id, so the same string is the iframe id and the
     * window key set by the init script.
     */
    public String getUniqueId()
    {
        return getName();
    }

    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
    {
        if (cycle.isRewinding())
            return;
        // This one check picks where frame.js goes here and where the init script goes at the end
        // of the method, so both always follow the same path.
        boolean isAjax = isAjaxServiceReuqest(cycle);
        if (isAjax)
            includeScript(writer, "v5/jcl/ui/component/base/frame.js", true, false);
        else
            getPage().addResAfterBodyBegin("v5/jcl/ui/component/base/frame.js", true, false);

        String name = getName();
        // The null check runs after frame.js has already been included or registered, so a missing
        // name fails only once that has happened.
        if (name == null)
            throw new ApplicationRuntimeException(Tapestry.getMessage("Frame.name-is-null"), this, null, null);

        String className = getClassName();
        String style = getStyle();
        // Worked example: a null or blank style becomes "width:100%;height:100%", then gets
        // ";display:none", giving "width:100%;height:100%;display:none".
        if (style == null || "".equals(style.trim()))
            style = "width:100%;height:100%";
        // All whitespace is removed first so that the "display:none" test and the display regex
        // match regardless of spacing, e.g. "display: none" becomes "display:none".
        style = style.replaceAll("\\s", "");
        // The written style therefore always contains display:none, e.g. "width:50%;
        // display:block" ends as "width:50%;display:none".
        if (style.indexOf("display:none") < 0)
        {
            // Any other display value is stripped so it cannot sit beside the appended
            // display:none; the leftover ";" is kept and reused as the separator.
            style = style.replaceAll("display:[^;]+", "");
            if (!style.endsWith(";"))
                style = style + ";";
            style = style + "display:none";
        }

        String title = getTitle();
        String page = getPageName();
        String listener = getListenerName();

        String params = getParams();
        String subsys = getSubsys();
        String src = getSrc();
        boolean init = isInit();

        writer.begin("iframe");
        writer.attribute("x-wade-uicomponent", "frame");
        writer.attribute("name", name);
        writer.attribute("id", name);
        writer.attribute("style", style);
        writer.attribute("frameborder", "0");
        if (className != null && !"".equals(className.trim()))
            writer.attribute("class", className);
        // Informal id, name and src are excluded, so id and name always come from the name
        // parameter, and src never becomes an iframe attribute; src travels only in the config
        // below.
        this.renderInformalParameters(writer, cycle, new String[]
        { "id", "name", "src" });
        writer.end("iframe");

        writer.printRaw("\r\n");

        // Loading placeholder written as a sibling after the iframe: nested wrapper, emote, info,
        // text and title divs with the literal text "loading".
        writer.begin("div");
        writer.attribute("class", "c_msg c_msg-full c_msg-loading");
        writer.begin("div");
        writer.attribute("class", "wrapper");
        writer.begin("div");
        writer.attribute("class", "emote");
        writer.end("div");
        writer.begin("div");
        writer.attribute("class", "info");
        writer.begin("div");
        writer.attribute("class", "text");
        writer.begin("div");
        writer.attribute("class", "title");
        writer.printRaw("loading");
        writer.end("div");
        writer.end("div");
        writer.end("div");
        writer.end("div");
        writer.end("div");

        StringBuilder config = new StringBuilder();
        // autoInit is always present, so every other key is prefixed with a comma. The title is
        // skipped when blank after trimming; the other keys are skipped only when null or empty.
        // The values are written as quoted, escaped script strings.
        config.append("{");
        config.append("autoInit:" + init);
        if (title != null && !"".equals(title.trim()))
        {
            config.append(",");
            config.append("title:" + JSONUtils.quote(title));
        }
        if (page != null && !"".equals(page))
        {
            config.append(",");
            config.append("page:" + JSONUtils.quote(page));
        }
        if (listener != null && !"".equals(listener))
        {
            config.append(",");
            config.append("listener:" + JSONUtils.quote(listener));
        }
        if (params != null && !"".equals(params))
        {
            config.append(",");
            config.append("params:" + JSONUtils.quote(params));
        }
        if (subsys != null && !"".equals(subsys))
        {
            config.append(",");
            config.append("subsys:" + JSONUtils.quote(subsys));
        }
        if (src != null && !"".equals(src))
        {
            config.append(",");
            config.append("src:" + JSONUtils.quote(src));
        }
        config.append("}");

        StringBuilder initScript = new StringBuilder();
        // For a frame named "main" this produces window["main"] = new Wade.Frame("main",
        // {autoInit:true,...}); the name is inserted as it stands.
        initScript.append("window[\"" + name + "\"] = new Wade.Frame(\"" + name + "\", " + config.toString() + ");\n");
        // Off Ajax, the script is registered under the key "Frame_" plus the name, so each frame
        // name has its own key.
        if (isAjax)
            addScriptContent(writer, initScript.toString());
        else
            getPage().addScriptBeforeBodyEnd("Frame_" + name + "_init", initScript.toString());
    }
}
