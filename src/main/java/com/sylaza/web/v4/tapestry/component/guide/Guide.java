/*
 * Renders a step guide from the steps binding. The steps are converted to a JSONArray of
 * JSONObjects, and each step gets a space-separated "clazz" value and a "#"-prefixed anchor. The
 * resolved id and the steps are stored through setGuideId and setStepArray, and the script that
 * creates window.Guide_<id> is registered before the base class renders. If neither an id nor a
 * name is set, an error is logged and nothing is rendered.
 */
package com.sylaza.web.v4.tapestry.component.guide;

import com.valvalio.common.data.IDataBus;
import com.valvalio.common.data.IDataset;
import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseTempComponent;
import com.valvalio.web.view.page.AbstractPage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

public abstract class Guide extends BaseTempComponent {

    private static final String SCRIPT_PATH = "component/guide/guide.js";

    public abstract String getGuideId();

    public abstract void setGuideId(String v);

    public abstract String getName();

    public abstract String getDefault();

    public abstract Object getSteps();

    public abstract void setStep(JSONObject step);

    public abstract JSONObject getStep();

    public abstract JSONArray getStepArray();

    public abstract void setStepArray(JSONArray step);

    @Override
    protected void renderComponent(final IMarkupWriter writer, final IRequestCycle cycle) {
        if (cycle.isRewinding())
            return;

        String name = getName();

        JSONArray steps = this.getGuideSteps(getSteps());
        steps = this.initStepClasses(steps);
        // A non-null id binding wins over name, and if both are blank the component gives up.
        String id = getBindingString("id");
        id = Tapestry.isBlank(id) ? name : id;
        if (Tapestry.isBlank(id)) {
            Utility.error("The Component Guide must have id or name.");
            return;
        }
        this.setGuideId(id);
        this.setStepArray(steps);

        final AbstractPage page = getPage();

        StringBuilder script = new StringBuilder();
        script.append("window.Guide_" + id + "=new Wade.guide('" + id + "');");

        if (this.isAjaxServiceReuqest(cycle)) {
            this.includeScript(writer, SCRIPT_PATH, true, false);
            this.addScriptContent(writer, script.toString());
        } else {
            this.getPage().addResAfterBodyBegin(SCRIPT_PATH, true, false);
            // For a full render, creation is wrapped in Wade(function(){...}) and registered
            // before body end under the key id + "_init".
            page.addScriptBeforeBodyEnd(id + "_init", "Wade(function(){\r\n" + script + "\r\n});");
        }

        // The base render runs last, so the id and steps are already set when it runs.
        super.renderComponent(writer, cycle);
    }

    /**
     * Modifies each step in place and returns the same array. For example, with three steps and a
     * default equal to the second step's text, clazz comes out as "first", "active" and "last". A
     * single step gets "first last". An anchor of "intro" becomes "#intro", and one already
     * starting with '#' is kept as is.
     */
    private JSONArray initStepClasses(JSONArray steps) {
        String active = this.getDefault();
        List<String> classes = new ArrayList();
        for (int i = 0; i < steps.size(); i++) {
            // The list is reused across steps, so it is cleared on each pass.
            classes.clear();
            JSONObject step = (JSONObject) steps.get(i);
            if (i == 0) {
                classes.add("first");
            }
            if (i == steps.size() - 1) {
                classes.add("last");
            }
            // The active step is found by matching the default against the step's "text" value,
            // and a null default marks no step as active.
            if (active != null && active.equals(step.get("text"))) {
                classes.add("active");
            }
            String anchor = step.optString("anchor");
            if (!StringUtils.isEmpty(anchor)) {
                if (!anchor.startsWith("#")) step.put("anchor", "#" + anchor);
            }
            step.put("clazz", StringUtils.join(classes.toArray(), " "));
        }
        return steps;
    }

    /**
     * Accepts an IDataBus whose data is a JSON array, a List, or an IDataset. Any other input,
     * including null or a non-array IDataBus, yields an empty array. Each element is converted
     * with JSONObject.fromObject.
     */
    private JSONArray getGuideSteps(Object steps) {
        JSONArray result = new JSONArray();
        Iterator<?> dataIter = null;
        if (steps instanceof IDataBus) {
            JSON data = ((IDataBus) steps).getData();
            if (data.isArray()) dataIter = ((JSONArray) data).iterator();
        } else if (steps instanceof List) {
            dataIter = ((List) steps).iterator();
        } else if (steps instanceof IDataset) {
            dataIter = ((IDataset) steps).iterator();
        }
        if (dataIter != null) while (dataIter.hasNext()) {
            Object obj = dataIter.next();
            result.add(JSONObject.fromObject(obj));
        }
        return result;
    }

    /**
     * Returns null when the binding is missing or its string value is null.
     */
    private String getBindingString(String property) {
        String str = null;
        IBinding binding = this.getBinding(property);
        if (binding != null) {
            if (binding.getString() != null) str = binding.getString();
        }
        return str;
    }
}
