/*
 * Renders a calendar widget as a div marked x-wade-uicomponent="calendar" and schedules the client
 * script that turns it into a Wade.Calendar. renderComponent loads calendar.js, writes the div
 * with the component body inside, then builds a config object from the value, format, useTime and
 * useLunar parameters, escaping strings through escapeScriptString. The calendar name is required
 * and is reused as the div's name and id, the calendar id, the unique id and the window property
 * that holds the widget.
 */
package com.sylaza.web.v5.tapestry.component.calendar;

import com.valvalio.web.BaseTempComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * WADE UI组件calendar类
 */
public abstract class Calendar extends BaseTempComponent {

    public abstract String getCalendarName();

    public abstract String getCalendarId();

    public abstract String getClassName();

    public abstract String getStyle();

    public abstract String getValue();

    public abstract String getFormat();

    public abstract boolean isUseLunar();

    public abstract boolean isUseTime();

    public abstract void setCalendarId(String calendarId);

    /**
     * The unique id is the calendar name, the same value renderComponent copies into the calendar
     * id.
     */
    @Override
    public String getUniqueId() {
        return getCalendarName();
    }

    @Override
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        // Nothing is written while the cycle rewinds a form.
        if (cycle.isRewinding()) {
            return;
        }

        boolean isAjax = isAjaxServiceReuqest(cycle);

        // An Ajax response writes the script include into the output itself; a full page request
        // registers it on the page instead.
        if (isAjax) {
            includeScript(writer, "v5/jcl/ui/component/calendar/calendar.js", true, false);
        }
        else {
            getPage().addResAfterBodyBegin("v5/jcl/ui/component/calendar/calendar.js", true, false);
        }

        String name = getCalendarName();

        // A missing name stops rendering before the div is opened, since the div, the id and the
        // script variable all depend on it.
        if (name == null) {
            throw new ApplicationRuntimeException(Tapestry.getMessage("Calendar.name-is-null"), this, null, null);
        }

        this.setCalendarId(name);

        boolean useLunar = this.isUseLunar();
        String className = this.getClassName();
        // The lunar class is only added to the default class; a non-blank className from the page
        // replaces both.
        if (className == null || "".equals(className.trim())) {
            className = "c_calendar";

            if (useLunar) {
                className += " c_calendar-lunar";
            }
        }
        String style = this.getStyle();

        writer.printRaw("\r\n");

        writer.begin("div");

        writer.attributeRaw("x-wade-uicomponent", "calendar");

        writer.attributeRaw("name", name);
        writer.attributeRaw("id", name);

        writer.attribute("class", className);

        if (style != null && !"".equals(style.trim())) {
            writer.attribute("style", style);
        }

        // These four attributes are written above from the component's own values, so informal
        // values for them are left out.
        this.renderInformalParameters(writer, cycle, new String[] { "name", "id",
                "class", "style" });

        // 渲染前端内容
        writer.printRaw("\r\n");
        super.renderComponent(writer, cycle);

        writer.end("div");

        // 渲染控制脚本
        String value = this.getValue();
        String format = this.getFormat();
        boolean useTime = this.isUseTime();

        StringBuilder config = new StringBuilder();
        config.append("{");
        // now is a client Date built from the server clock in milliseconds at render time.
        config.append("now:new Date(" + System.currentTimeMillis() + ")");
        config.append(",");
        // A null or blank value or format becomes null; otherwise it is quoted after escaping,
        // e.g. format yyyy-MM-dd gives format:"yyyy-MM-dd" because none of its characters are
        // escaped.
        config.append("value:" + (value != null && !"".equals(value.trim()) ? "\"" + escapeScriptString(value) + "\"" : "null"));
        config.append(",");
        config.append("format:" + (format != null && !"".equals(format.trim()) ? "\"" + escapeScriptString(format) + "\"" : "null"));
        config.append(",");
        config.append("useTime:" + useTime);
        config.append(",");
        config.append("useLunar:" + useLunar);
        config.append("}");

        StringBuilder initScript = new StringBuilder();

        // The widget is stored on window under its name, so client code can reach it as
        // window[name].
        initScript.append("window[\"" + name + "\"] = new Wade.Calendar(\"" + name + "\", " + config.toString() + ");\n");
        // Ajax output gets the script inline; a page render queues it before the body end under
        // the key Calendar_<name>_init.
        if (isAjax) {
            addScriptContent(writer, initScript.toString());
        }
        else {
            this.getPage().addScriptBeforeBodyEnd("Calendar_" + name + "_init", initScript.toString());
        }
    }

    private static String escapeScriptString(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Characters below 0x20 and U+2028/U+2029 count as controls or line breaks in script
            // source; the markup characters keep text such as </script> out of the output.
            if (c == '"' || c == '\'' || c == '\\' || c == '<' || c == '>' || c == '&' || c == '/'
                    || c < 0x20 || c == 0x2028 || c == 0x2029) {
                sb.append(String.format("\\u%04x", (int) c));
            }
            else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
