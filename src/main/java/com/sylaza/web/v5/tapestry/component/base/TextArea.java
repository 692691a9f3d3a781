/*
 * Renders a textarea whose body is the bound value, followed by a script that creates a
 * Wade.TextArea object under the element id. The id is set in beforeValidUniqueId from a non-blank
 * id binding, or else the required name; it is read during render and cleared in
 * cleanupAfterRender. The script include and init go inline on Ajax requests and to the page
 * otherwise, and a rewinding cycle renders nothing.
 */
package com.sylaza.web.v5.tapestry.component.base;

import com.valvalio.web.BaseComponent;
import com.sylaza.web.lang.Lang;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

public abstract class TextArea extends BaseComponent {
    public abstract String getTextAreaId();

    public abstract String getName();

    public abstract String getValue();

    public abstract boolean isDisabled();

    public abstract boolean isReadonly();

    public abstract boolean isReadOnly();

    public abstract boolean isRaw();

    public abstract void setTextAreaId(String textAreaId);

    public String getUniqueId() {
        return this.getTextAreaId();
    }

    protected void beforeValidUniqueId() {
        String name = this.getName();
        if (name == null) {
            throw new ApplicationRuntimeException(Tapestry.getMessage("TextArea.name-is-null"), this, null, null);
        } else {
            IBinding idBinding = this.getBinding("id");
            String id = null == idBinding ? null : idBinding.getString();
            // A whitespace-only id counts as missing, so the name is used instead.
            if (id != null && !"".equals(id.trim())) {
                this.setTextAreaId(id);
            } else {
                this.setTextAreaId(name);
            }

        }
    }

    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        if (!cycle.isRewinding()) {
            boolean isAjax = this.isAjaxServiceReuqest(cycle);
            if (isAjax) {
                this.includeScript(writer, "v5/jcl/ui/component/base/textarea.js", true, false);
            } else {
                this.getPage().addResAfterBodyBegin("v5/jcl/ui/component/base/textarea.js", true, false);
            }

            String id = this.getTextAreaId();
            String name = this.getName();
            boolean disabled = this.isDisabled();
            // Either spelling of the read-only flag makes the textarea read-only.
            boolean readonly = this.isReadonly() || this.isReadOnly();
            String placeholder = null;
            IBinding placeholderBinding = this.getBinding("placeholder");
            if (placeholderBinding != null) {
                placeholder = placeholderBinding.getString();
            }

            // Only a null or empty placeholder gets the localized default.
            if (placeholder == null || "".equals(placeholder)) {
                placeholder = Lang.get("web.v5.tapestry.component.textarea.default-placeholder");
            }

            writer.begin("textarea");
            writer.attributeRaw("x-wade-uicomponent", "textarea");
            writer.attributeRaw("name", name);
            writer.attributeRaw("id", id);
            // The placeholder is shown only for editable fields. Disabled wins over readonly, so
            // when both are true only disabled is written.
            if (!disabled && !readonly) {
                writer.attributeRaw("placeholder", placeholder);
            }

            if (disabled) {
                writer.attributeRaw("disabled", "true");
            } else if (readonly) {
                writer.attributeRaw("readonly", "readonly");
            }

            // Informal parameters cannot override name, id or placeholder, and pattern is dropped.
            this.renderInformalParameters(writer, cycle, new String[]{"name", "id", "placeholder", "pattern"});
            // With raw set, the value is written as markup; otherwise print escapes it as text
            // inside the element.
            if (this.isRaw()) {
                writer.printRaw(this.getValue());
            } else {
                writer.print(this.getValue());
            }

            writer.end("textarea");
            // The client config carries only the disabled flag; the read-only state is left to the
            // attribute.
            StringBuilder config = new StringBuilder();
            config.append("{");
            config.append("disabled:" + disabled);
            config.append("}");
            StringBuilder initScript = new StringBuilder();
            initScript.append("window[\"" + id + "\"] = new Wade.TextArea(\"" + id + "\", " + config.toString() + ");\n");
            if (isAjax) {
                this.addScriptContent(writer, initScript.toString());
            } else {
                this.getPage().addScriptBeforeBodyEnd("TextArea_" + id + "_init", initScript.toString());
            }

        }
    }

    /**
     * Resetting the id to null keeps it from carrying over into the next render.
     */
    public void cleanupAfterRender(IRequestCycle cycle) {
        super.cleanupAfterRender(cycle);
        this.setTextAreaId(null);
    }
}
