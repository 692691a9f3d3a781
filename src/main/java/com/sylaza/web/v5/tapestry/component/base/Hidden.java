/*
 * Writes a single hidden input, named by the name parameter and valued by the value parameter. The
 * id comes from an "id" binding when one is present and not blank; otherwise the name is used. The
 * value attribute is written only when the value is non-blank after trimming. Nothing is written
 * while rewinding, and a null name throws ApplicationRuntimeException.
 */
package com.sylaza.web.v5.tapestry.component.base;

import com.valvalio.web.BaseComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

public abstract class Hidden extends BaseComponent
{
    public abstract String getName();

    public abstract String getValue();

    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
    {
        if (cycle.isRewinding())
            return;
        String name = getName();
        String value = getValue();
        if (name == null)
            throw new ApplicationRuntimeException(Tapestry.getMessage("Hidden.name-is-null"), this, null, null);

        String id = null;
        // The id is read straight from the binding, so an id given as an informal parameter still
        // controls the element id.
        IBinding idBinding = getBinding("id");
        if (idBinding != null)
            id = idBinding.getString();
        if (id == null || "".equals(id.trim()))
        {
            id = name;
        }

        writer.beginEmpty("input");
        writer.attributeRaw("type", "hidden");
        writer.attribute("name", name);
        writer.attribute("id", id);
        if (value != null && !"".equals(value.trim()))
        {
            writer.attribute("value", value);
        }

        // The attributes already written are excluded, so informal parameters cannot duplicate
        // name, value, type or id.
        this.renderInformalParameters(writer, cycle, new String[]
        { "name", "value", "type", "id" });
    }
}
