/*
 * Emits the client script for a page flow. It loads the step set configured for the current page
 * and builds a Wade.pageflow object stored in a window global named after the flow parameter. Any
 * exception from loading the configuration or building the script is reported through
 * Utility.error, and no script is written.
 */
package com.sylaza.web.v4.tapestry.component.pageflow;

import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseComponent;
import com.sylaza.web.pageflow.FlowConfig;
import com.sylaza.web.pageflow.FlowCreatorFactory;

import net.sf.json.JSONArray;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * 页面流组件
 */
public abstract class PageFlow extends BaseComponent
{
    public abstract String getFlow();

    @Override
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
    {
        getPage().addResAfterBodyBegin("v4/component/pageflow/pageflow.js", true, false);
        String page = getPage().getPageName();
        // Dots are removed so the name is a valid JavaScript identifier, e.g. order.main becomes
        // ordermain.
        String flow = getFlow().replaceAll("\\.", "");
        try
        {
            FlowConfig config = FlowCreatorFactory.create(page);
            StringBuilder script = new StringBuilder();
            script.append("(function(){\n");
            // An existing object under the same global is cleaned up and cleared before a new one,
            // starting at step 0, replaces it.
            script.append("if(window." + flow + "!=null){window." + flow + ".cleanup();window."
                    + flow + "=null;}");
            script.append("window." + flow + "= new Wade.pageflow(\"" + flow + "\","
                    + JSONArray.fromObject(config.getStepSet()).toString() + ",0);\n");
            script.append("window.getFlow=function(){return window." + flow + ";};\n");
            // Height is recomputed on both load and resize, and the Wade_isStopResizeHeight flag
            // set at the end is left for other page scripts to read.
            script.append("Wade(window).bind('load',function(){window." + flow
                    + ".setAutoHeight()" + ";});\n");
            script.append("Wade(window).bind('resize',function(){window." + flow
                    + ".setAutoHeight()" + ";});\n");
            script.append("Wade('#flowimg').bind('click',function(){window." + flow
                    + ".showImage();});\n");
            script.append("window." + flow + ".initFlow();\n");
            script.append("})();\n");
            script.append("window['Wade_isStopResizeHeight']=true;");
            addScriptContent(writer, script.toString());
        }
        catch (Exception e)
        {
            Utility.error(e.getMessage());
        }

    }
}
