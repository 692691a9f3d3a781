/*
 * Renders a search-suggest input and its client-side setup, and skips all output while the cycle
 * rewinds. One render does four things in order: it loads the suggest script, adds a floating list
 * panel keyed by the name, writes the visible input group, and emits a script that builds a
 * Wade.Suggest object from a config literal assembled from the bindings. On an Ajax request the
 * script, panel and init code are written inline through the writer; otherwise they are handed to
 * the page. The required name serves as the element id and as the unique id.
 */
package com.sylaza.web.v5.tapestry.component.base;

import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseComponent;
import com.sylaza.web.lang.Lang;

import java.util.Map;

import net.sf.json.JSONObject;
import net.sf.json.util.JSONUtils;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IActionListener;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

public abstract class Suggest extends BaseComponent {
    public abstract String getName();

    public abstract String getClassName();

    public abstract String getStyle();

    public abstract String getTextField();

    public abstract String getValueField();

    public abstract String getValue();

    public abstract boolean isDisabled();

    public abstract String getPageName();

    public abstract Object getListenerName();

    public abstract String getComponentId();

    public abstract String getHandlerClazz();
    public abstract String getHandlerMethod();

    public abstract Object getParams();

    /**
     * The unique id is the name binding as it stands, with no id binding consulted, so two Suggest
     * components with the same name share one id.
     */
    public String getUniqueId() {
        return this.getName();
    }

    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        if (!cycle.isRewinding()) {
            // On an Ajax request the script include is written straight into the response; on a
            // full page render it is registered with the page, to be emitted after the body opens.
            boolean isAjax = this.isAjaxServiceReuqest(cycle);
            if (isAjax) {
                this.includeScript(writer, "v5/jcl/ui/component/base/suggest.js", true, false);
            } else {
                this.getPage().addResAfterBodyBegin("v5/jcl/ui/component/base/suggest.js", true, false);
            }

            String name = this.getName();
            // A missing name fails the render, because the name is the element id, the float panel
            // prefix and the window variable for the script object. An empty name is not rejected
            // here.
            if (name == null) {
                throw new ApplicationRuntimeException(Tapestry.getMessage("Suggest.name-is-null"), this, null, null);
            } else {
                String className = this.getClassName();
                // A blank or whitespace-only class falls back to e_mix, the class of the outer
                // span.
                if (className == null || "".equals(className.trim())) {
                    className = "e_mix";
                }

                String placeholder = null;
                IBinding placeholderBinding = this.getBinding("placeholder");
                if (placeholderBinding != null) {
                    placeholder = placeholderBinding.getString();
                }

                // Only a null or exactly empty placeholder falls back to the localized default; a
                // whitespace-only placeholder is kept.
                if (placeholder == null || "".equals(placeholder)) {
                    placeholder = Lang.get("web.v5.tapestry.component.suggest.default-placeholder");
                }

                String style = this.getStyle();
                // Builds the floating panel: an empty list that the client fills, plus a hidden
                // help message with a localized title. Its id is name + "_float", for example
                // "city_float" for the name "city".
                StringBuilder text = new StringBuilder();
                text.append("\r\n<div id=\"" + name + "_float\" class=\"c_float\">");
                text.append("\r\n<div class=\"bg\"></div>\r\n");
                text.append("\r\n<div class=\"content\">");
                text.append("\r\n<div class=\"c_scrollContent\">");
                text.append("\r\n<div class=\"c_list c_list-pc-s c_list-phone-line\">\r\n<ul>");
                text.append("\r\n</ul>\r\n</div>");
                text.append("\r\n</div>");
                text.append("\r\n<div class=\"c_msg c_msg-help c_msg-full e_show-phone\" style=\"display:none;\">");
                text.append("\r\n<div class=\"wrapper\">");
                text.append("\r\n<div class=\"emote\"></div>");
                text.append("\r\n<div class=\"info\">");
                text.append("\r\n<div class=\"text\">");
                text.append("\r\n<div class=\"title\">" + Lang.get("web.v5.tapestry.component.suggest.helpmsg-title") + "</div>");
                text.append("\r\n<div class=\"content\"></div>");
                text.append("\r\n</div>");
                text.append("\r\n</div>");
                text.append("\r\n</div>");
                text.append("\r\n</div>");
                text.append("\r\n</div>");
                text.append("\r\n</div>");
                // For Ajax the CRLFs are stripped so the markup fits inside the single-quoted JS
                // string. Any panel with the same id is removed before appending, so a re-rendered
                // component leaves one panel in the body.
                if (isAjax) {
                    String floatLayout = text.toString();
                    floatLayout = floatLayout.replaceAll("\r\n", "");
                    StringBuilder buff = new StringBuilder();
                    buff.append("Wade(function(){\r\n");
                    buff.append("\t Wade(\"#" + name + "_float\").remove();\r\n");
                    buff.append("\t Wade(document.body).append('" + floatLayout + "');\r\n");
                    buff.append("});\r\n");
                    this.addScriptContent(writer, buff.toString());
                } else {
                    // On a full render the panel goes before the body end, under a key of the
                    // class name, an underscore, the name and "_options".
                    this.getPage().addHtmlBeforeBodyEnd(this.getClass().getName() + "_" + name + "_options", text.toString());
                }

                String value = this.getValue();
                writer.printRaw("\r\n");
                // The outer span wraps a hidden back button, the text input and a search button;
                // the three end() calls below close the search icon span, the search button and
                // this outer span.
                writer.begin("span");
                writer.attribute("class", className);
                if (style != null && !"".equals(style.trim())) {
                    writer.attribute("style", style);
                }

                writer.printRaw("\r\n");
                writer.begin("button");
                writer.attribute("style", "display:none");
                    writer.begin("span");
                    writer.attribute("class", "e_ico-back");
                    writer.end();
                writer.end();
                writer.printRaw("\r\n");
                writer.beginEmpty("input");
                writer.attribute("type", "text");
                writer.attribute("x-wade-uicomponent", "suggest");
                writer.attribute("id", name);
                writer.attribute("placeholder", placeholder);
                if (value != null && !"".equals(value.trim())) {
                    writer.attribute("value", value);
                }

                // Informal parameters land on the input, not the span; name, id, class and style
                // are excluded because the component writes id itself and puts class and style on
                // the outer span.
                this.renderInformalParameters(writer, cycle, new String[]{"name", "id", "class", "style"});
                writer.printRaw("\r\n");
                writer.begin("button");
                writer.attribute("class", "e_button-blue");
                writer.attribute("type", "button");
                writer.begin("span");
                writer.attribute("class", "e_ico-search");
                writer.end();
                writer.end();
                writer.end();
                String textField = this.getTextField();
                String valueField = this.getValueField();
                boolean disabled = this.isDisabled();
                String page = this.getPageName();
                String listener = null;
                String componentId = this.getComponentId();
                String clazz = this.getHandlerClazz();
                String method = this.getHandlerMethod();
                Object listenerObj = this.getListenerName();
                // An IActionListener is passed in its toString() form and a String as is; any
                // other type leaves the listener out of the config.
                if (listenerObj != null) {
                    if (listenerObj instanceof IActionListener) {
                        listener = listenerObj.toString();
                    } else if (listenerObj instanceof String) {
                        listener = (String) listenerObj;
                    }
                }

                // The config is a JavaScript object literal. disabled is always written first, so
                // each optional entry can start with a comma, and blank entries are omitted:
                // disabled=false, textField "label" and page "Home" give
                // {disabled:false,textField:"label",page:"Home"}.
                StringBuilder config = new StringBuilder();
                config.append("{");
                config.append("disabled:" + disabled);
                if (textField != null && !"".equals(textField.trim())) {
                    config.append(",");
                    config.append("textField:\"" + textField + "\"");
                }

                if (valueField != null && !"".equals(valueField.trim())) {
                    config.append(",");
                    config.append("valueField:\"" + valueField + "\"");
                }

                if (value != null && !"".equals(value.trim())) {
                    config.append(",");
                    // defaultText mirrors the input value and goes through JSONUtils.quote, while
                    // the other string entries are wrapped in plain quotes.
                    config.append("defaultText:" + JSONUtils.quote(value));
                }

                if (page != null && !"".equals(page.trim())) {
                    config.append(",");
                    config.append("page:\"" + page + "\"");
                }

                if (listener != null && !"".equals(listener.trim())) {
                    config.append(",");
                    config.append("listener:\"" + listener + "\"");
                }

                if (componentId != null && !"".equals(componentId.trim())) {
                    config.append(",");
                    config.append("componentId:\"" + componentId + "\"");
                }

                if (clazz != null && !"".equals(clazz.trim())) {
                    config.append(",");
                    config.append("clazz:\"" + clazz + "\"");
                }

                if (method != null && !"".equals(method.trim())) {
                    config.append(",");
                    config.append("method:\"" + method + "\"");
                }

                // params may be a Map, used directly, or a String parsed with
                // Utility.getURLParams; other types, or a map with no entries, add nothing.
                Object params = this.getParams();
                if (params != null) {
                    Map<String, Object> map = null;
                    if (params instanceof Map) {
                        map = (Map) params;
                    } else if (params instanceof String) {
                        map = Utility.getURLParams((String) params);
                    }

                    if (map != null && map.size() > 0) {
                        config.append(",");
                        config.append("params:" + JSONObject.fromObject(map).toString());
                    }
                }

                config.append("}");
                StringBuilder initScript = new StringBuilder();
                // The new object is stored on window under the name, such as window["city"]. The
                // script runs inline for Ajax, or is queued before the body end under "Suggest_" +
                // name + "_init".
                initScript.append("window[\"" + name + "\"] = new Wade.Suggest(\"" + name + "\", " + config.toString() + ");\n");
                if (isAjax) {
                    this.addScriptContent(writer, initScript.toString());
                } else {
                    this.getPage().addScriptBeforeBodyEnd("Suggest_" + name + "_init", initScript.toString());
                }

            }
        }
    }
}
