/*
 * Renders a single input field plus a script that creates a Wade.TextField object keyed by its id.
 * The id comes from beforeValidUniqueId (a non-blank id binding, or else the required name); it is
 * read during render and cleared in cleanupAfterRender. Attributes get defaults: type text,
 * autocomplete off, and a localized placeholder for editable fields. Script loading and init run
 * inline on Ajax requests and are deferred to the page otherwise.
 */
package com.sylaza.web.v5.tapestry.component.base;

import com.valvalio.web.BaseComponent;
import com.sylaza.web.lang.Lang;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

public abstract class TextField extends BaseComponent {
    public abstract String getTextFieldId();

    public abstract String getName();

    public abstract String getType();

    public abstract String getValue();

    public abstract boolean isDisabled();

    public abstract boolean isReadonly();

    public abstract boolean isReadOnly();

    public abstract void setTextFieldId(String textFieldId);

    public String getUniqueId() {
        return this.getTextFieldId();
    }

    protected void beforeValidUniqueId() {
        String name = this.getName();
        // A null name aborts, and a whitespace-only id is ignored: the name "user" with no id
        // gives the id "user".
        if (name == null) {
            throw new ApplicationRuntimeException(Tapestry.getMessage("TextField.name-is-null"), this, null, null);
        } else {
            IBinding idBinding = this.getBinding("id");
            String id = null == idBinding ? null : idBinding.getString();
            if (id != null && !"".equals(id.trim())) {
                this.setTextFieldId(id);
            } else {
                this.setTextFieldId(name);
            }

        }
    }

    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        if (!cycle.isRewinding()) {
            boolean isAjax = this.isAjaxServiceReuqest(cycle);
            if (isAjax) {
                this.includeScript(writer, "v5/jcl/ui/component/base/textfield.js", true, false);
            } else {
                this.getPage().addResAfterBodyBegin("v5/jcl/ui/component/base/textfield.js", true, false);
            }

            String id = this.getTextFieldId();
            String name = this.getName();
            String type = this.getType();
            String value = this.getValue();
            boolean disabled = this.isDisabled();
            // Either spelling of the read-only flag makes the field read-only.
            boolean readonly = this.isReadonly() || this.isReadOnly();
            String autocomplete = null;
            IBinding autocompleteBinding = this.getBinding("autocomplete");
            if (autocompleteBinding != null) {
                autocomplete = autocompleteBinding.getString();
            }

            // Autocomplete defaults to off unless a non-empty value is bound; a binding of "on" is
            // written as is.
            if (autocomplete == null || "".equals(autocomplete)) {
                autocomplete = "off";
            }

            String placeholder = null;
            IBinding placeholderBinding = this.getBinding("placeholder");
            if (placeholderBinding != null) {
                placeholder = placeholderBinding.getString();
            }

            if (placeholder == null || "".equals(placeholder)) {
                placeholder = Lang.get("web.v5.tapestry.component.textfield.default-placeholder");
            }

            writer.beginEmpty("input");
            writer.attributeRaw("x-wade-uicomponent", "textfield");
            // A blank type falls back to text.
            writer.attributeRaw("type", type != null && !"".equals(type.trim()) ? type : "text");
            writer.attributeRaw("name", name);
            writer.attributeRaw("id", id);
            writer.attributeRaw("autocomplete", autocomplete);
            if (!disabled && !readonly) {
                writer.attributeRaw("placeholder", placeholder);
            }

            // The value uses attribute(), which escapes it, while the other attributes go out raw.
            // Blank values are omitted entirely, so a value of "  " renders no value attribute.
            if (value != null && !"".equals(value.trim())) {
                writer.attribute("value", value);
            }

            // disabled takes precedence; readonly is written only when the field is enabled.
            if (disabled) {
                writer.attributeRaw("disabled", "true");
            } else if (readonly) {
                writer.attributeRaw("readonly", "readonly");
            }

            // Excludes the attributes set above; disabled and readonly are not in the list.
            this.renderInformalParameters(writer, cycle, new String[]{"name", "value", "type", "id", "autocomplete", "placeholder"});
            StringBuilder config = new StringBuilder();
            config.append("{");
            config.append("disabled:" + disabled);
            config.append("}");
            StringBuilder initScript = new StringBuilder();
            initScript.append("window[\"" + id + "\"] = new Wade.TextField(\"" + id + "\", " + config.toString() + ");\n");
            if (isAjax) {
                this.addScriptContent(writer, initScript.toString());
            } else {
                this.getPage().addScriptBeforeBodyEnd("TextField_" + id + "_init", initScript.toString());
            }

        }
    }

    /**
     * Clearing the id keeps it from being carried into the next render.
     */
    public void cleanupAfterRender(IRequestCycle cycle) {
        super.cleanupAfterRender(cycle);
        this.setTextFieldId(null);
    }
}
