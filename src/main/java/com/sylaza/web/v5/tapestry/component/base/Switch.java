/*
 * Renders an on/off switch: two labelled halves, a hidden input that carries the current value,
 * and a script that builds a Wade.Switch object. beforeValidUniqueId picks the switch id from a
 * non-blank id binding, or else the name, and stores it. renderComponent reads that id for the
 * element id and the window variable, and cleanupAfterRender clears it. Nothing is written while
 * the cycle rewinds, and on Ajax requests the script include and init code go inline instead of to
 * the page.
 */
package com.sylaza.web.v5.tapestry.component.base;

import com.valvalio.web.BaseComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

public abstract class Switch extends BaseComponent {
    public abstract String getSwitchId();

    public abstract String getName();

    public abstract String getClassName();

    public abstract String getStyle();

    public abstract String getValue();

    public abstract String getOnValue();

    public abstract String getOffValue();

    public abstract String getOnText();

    public abstract String getOffText();

    public abstract String getOnColor();

    public abstract String getOffColor();

    public abstract boolean isDisabled();

    public abstract void setSwitchId(String switchId);

    /**
     * Returns the id chosen in beforeValidUniqueId, or null once cleanupAfterRender has cleared
     * it.
     */
    public String getUniqueId() {
        return this.getSwitchId();
    }

    protected void beforeValidUniqueId() {
        String name = this.getName();
        // A null name fails here; the name becomes the hidden input's name and the fallback id.
        if (name == null) {
            throw new ApplicationRuntimeException(Tapestry.getMessage("Switch.name-is-null"), this, null, null);
        } else {
            IBinding idBinding = this.getBinding("id");
            String id = null == idBinding ? null : idBinding.getString();
            // A blank or whitespace-only id binding counts as absent, so the name "flag" with the
            // id " " gives the switch id "flag".
            if (id != null && !"".equals(id.trim())) {
                this.setSwitchId(id);
            } else {
                this.setSwitchId(name);
            }

        }
    }

    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        if (!cycle.isRewinding()) {
            String id = this.getSwitchId();
            String name = this.getName();
            boolean isAjax = this.isAjaxServiceReuqest(cycle);
            if (isAjax) {
                this.includeScript(writer, "v5/jcl/ui/component/base/switch.js", true, false);
            } else {
                this.getPage().addResAfterBodyBegin("v5/jcl/ui/component/base/switch.js", true, false);
            }

            boolean disabled = this.isDisabled();
            String className = this.getClassName();
            if (className == null || "".equals(className.trim())) {
                className = "e_switch";
            }

            String style = this.getStyle();
            String value = this.getValue();
            String onValue = this.getOnValue();
            String offValue = this.getOffValue();
            // Blank on and off values default to "on" and "off", so both are non-null from here
            // on.
            if (onValue == null || "".equals(onValue.trim())) {
                onValue = "on";
            }

            if (offValue == null || "".equals(offValue.trim())) {
                offValue = "off";
            }

            // Only an exact match with offValue renders the switch off; any other value, null
            // included, is replaced by onValue. With the defaults, a value of "0" becomes "on" and
            // the switch starts on.
            if (offValue.equals(value)) {
                className = className + " e_switch-off";
            } else {
                value = onValue;
            }

            if (disabled) {
                className = className + " e_dis";
            }

            String onText = this.getOnText();
            String offText = this.getOffText();
            String onColor = this.getOnColor();
            String offColor = this.getOffColor();
            String onChangeListener = null;
            IBinding onChange = this.getBinding("onchange");
            // An onchange binding is copied to the hidden input rather than to the outer div,
            // which is why it is among the excluded informal parameters below.
            if (onChange != null && onChange.getString() != null) {
                onChangeListener = onChange.getString();
            }

            writer.begin("div");
            writer.attribute("class", className);
            if (style != null && !"".equals(style.trim())) {
                writer.attribute("style", style);
            }

            this.renderInformalParameters(writer, cycle, new String[]{"name", "id", "class", "style", "value", "disabled", "onchange"});
            writer.printRaw("\r\n");
            writer.begin("div");
            writer.attribute("class", "e_switchOn");
            if (onText != null && !"".equals(onText.trim())) {
                // Label texts are written as raw markup, not escaped.
                writer.printRaw(onText);
            }

            writer.end("div");
            writer.printRaw("\r\n");
            writer.begin("div");
            writer.attribute("class", "e_switchOff");
            if (offText != null && !"".equals(offText.trim())) {
                writer.printRaw(offText);
            }

            writer.end("div");
            writer.printRaw("\r\n");
            // The hidden input holds the normalized value under the name, so a form submit sends
            // either onValue or offValue.
            writer.begin("input");
            writer.attribute("type", "hidden");
            writer.attribute("x-wade-uicomponent", "switch");
            writer.attribute("name", name);
            writer.attribute("id", id);
            if (onChangeListener != null && !"".equals(onChangeListener.trim())) {
                writer.attribute("onchange", onChangeListener);
            }

            writer.attribute("value", value);
            writer.end();
            writer.printRaw("\r\n");
            writer.end("div");
            StringBuilder config = new StringBuilder();
            config.append("{");
            config.append("disabled:" + disabled);
            config.append(",");
            // switchOn is true exactly when the switch was not rendered off, because value was
            // normalized above.
            config.append("switchOn:" + onValue.equals(value));
            config.append(",");
            config.append("onValue:\"" + onValue + "\"");
            config.append(",");
            config.append("offValue:\"" + offValue + "\"");
            if (onColor != null && !"".equals(onColor.trim())) {
                config.append(",");
                config.append("onColor:\"" + onColor + "\"");
            }

            if (offColor != null && !"".equals(offColor.trim())) {
                config.append(",");
                config.append("offColor:\"" + offColor + "\"");
            }

            config.append("}");
            StringBuilder initScript = new StringBuilder();
            initScript.append("window[\"" + id + "\"] = new Wade.Switch(\"" + id + "\", " + config.toString() + ");\n");
            if (isAjax) {
                this.addScriptContent(writer, initScript.toString());
            } else {
                this.getPage().addScriptBeforeBodyEnd("Switch_" + id + "_init", initScript.toString());
            }

        }
    }

    /**
     * Clearing the id after render keeps an id from an earlier render from being reused.
     */
    protected void cleanupAfterRender(IRequestCycle cycle) {
        super.cleanupAfterRender(cycle);
        this.setSwitchId(null);
    }
}
