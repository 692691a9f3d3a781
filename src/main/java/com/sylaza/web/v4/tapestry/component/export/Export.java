/*
 * Renders an export control as a hidden waiting label, a main export button and an attached
 * button. Both buttons call showExportConfig on a per-instance script object, window.Export_<id>.
 * The export.js include and the script that creates that object are written into the response for
 * Ajax requests, or registered on the page for full renders. The export settings are flattened
 * into one parameter string that is passed to the client call, and nothing is rendered while the
 * cycle rewinds.
 */
package com.sylaza.web.v4.tapestry.component.export;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.web.BaseComponent;
import com.valvalio.web.util.BaseUtil;
import com.sylaza.web.lang.Lang;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

public abstract class Export extends BaseComponent
{
	
	public abstract String getName();

    public abstract Object getParams();

    public abstract String getServiceName();

    public abstract String getFtpSite();

    public abstract String getAfterAction();

    public abstract String getBeforeAction();

    public abstract String getAction();

    public abstract String getModel();
    
    public abstract String getConfig();

    public abstract String getPosX();
    
    public abstract String getPosY();
    
    public abstract String getFileType();

    public abstract String getFileName();

    public abstract String getFilePath();
    
    public abstract String getCond();

    @Override
    protected void renderComponent( IMarkupWriter writer, IRequestCycle cycle )
    {
        // A rewinding cycle replays rendering only to process a submitted form, so no markup or
        // script is emitted then.
        if (cycle.isRewinding())
        {
            return;
        }
        // In an Ajax response the script must be written inline, because the page-level resource
        // hooks used for a full render are not emitted again.
        boolean isAjax = isAjaxServiceReuqest(cycle);
        if(isAjax){
        	includeScript(writer, "v4/component/export/export.js", true, false);
        }
        else{
        	getPage().addResAfterBodyBegin("v4/component/export/export.js", true, false);
        }
        String name = getName();
        // When no name is bound, the fallback is the component id with every '$' replaced by '_'.
        // For example, "Export$0" becomes "Export_0", which keeps the value usable inside the
        // JavaScript name "Export_" + id.
        if(StringUtils.isBlank(name)){
            name = getId();
            if(name != null)
                if (name.indexOf("$") != -1){
                    name = name.replaceAll("\\$", "_");
                }
        }

        //可以选择设置component中的id，而不使用默认的name（name值默认使用id）
        String id = null;
        // An explicit id binding overrides the name, and an empty string counts as unset.
        IBinding idBinding = getBinding("id");
        if (idBinding != null) {
            id = idBinding.getString();
        }
        if (id == null || "".equals(id)) {
            id = name;
        }
        StringBuilder script = new StringBuilder();
        // The window.Export_<id> object created here is the one both onclick handlers call, so the
        // id in this script and in the handlers must stay the same.
        script.append("window.Export_" + id + "=Wade.Export('" + id + "');");
        if(isAjax){
        	this.addScriptContent(writer, script.toString());
        }
        else{
           // For full renders the creation script is registered on the page under the key
           // "Export_" + id.
           this.getPage().addScriptAfterBodyBegin("Export_"+id, script.toString());
        }
        // The label starts hidden with display:none and holds the localized waiting text.
        writer.begin( "span" );
        writer.attribute("id","exporting"+id);
        writer.attribute("class", "e_label l_ml e_label-left");
        writer.attribute("style", "display:none");
        writer.begin( "span" );
        writer.print(Lang.get("web.v4.tapestry.component.export.wait-for-export"));
        writer.end();
        writer.end();
        
        writer.begin( "button" );
        writer.attribute("id","exportButton"+id);
        writer.attribute("type", "button");
        // im.mode and timer.mode are read from global config and default to "false" when unset.
        writer.attribute("imMode", GlobalCfg.getProperty("im.mode", "false"));
        writer.attribute("timerMode", GlobalCfg.getProperty("timer.mode", "false"));
        writer.attribute("partId", getCond());
        writer.attribute("beforeAction", getBeforeAction());
        writer.attribute("afterAction", getAfterAction());
        writer.attribute("action", getAction());
        // Informal parameters are copied onto the button except type and id, so the component's
        // own values for those two stay in place.
        this.renderInformalParameters(writer, cycle, new String[]{"type","id"});
        // fileName and fileType are written only when non-blank, while ftpSite and filePath are
        // always passed to the writer.
        if(StringUtils.isNotBlank(this.getFileName())){
        	writer.attribute("fileName", getFileName());
        }
        if(StringUtils.isNotBlank(this.getFileType())){
        	writer.attribute("fileType", getFileType());
        }
        writer.attribute("ftpSite", getFtpSite());
        writer.attribute("filePath", getFilePath());
        // get parameters
        String params = "";
        // A String params value is used as given, and any other object is converted by
        // BaseUtil.getParameters. Non-blank model, config, posX and posY are then appended as
        // "&key=value". For example, params "a=1" with model "m" gives "a=1&model=m", and null
        // params with model "m" gives "&model=m".
        if (getParams() != null) {
            if (getParams() instanceof String) {
                params = String.valueOf(getParams());
            } else {
                params = BaseUtil.getParameters(getParams());
            }
        }
        if (StringUtils.isNotBlank(getModel())) {
            params += "&model=" + getModel();
        }
        if (StringUtils.isNotBlank(getConfig())) {
            params += "&config=" + getConfig();
        }
        if (StringUtils.isNotBlank(getPosX())) {
            params += "&posX=" + getPosX();
        }
        if (StringUtils.isNotBlank(getPosY())) {
            params += "&posY=" + getPosY();
        }
        
        
        // The call receives the service name, the location from import.export.location (default
        // "impExp") and the parameter string built above.
        writer.attribute("onclick", "window.Export_"+id+".showExportConfig('" + this.getServiceName() + "','" + GlobalCfg.getProperty("import.export.location", "impExp") + "','" + params + "');");
        writer.attribute("class","l_ml e_button-left");        
        writer.begin( "i" );
        writer.attribute("class", "e_ico-export");
        writer.end();
        writer.begin( "span" );
        writer.print(Lang.get("web.v4.tapestry.component.export.do-export"));
        writer.end();
        writer.end();
        
        writer.begin( "button" );
        writer.attribute("id","exportConfig"+id);
        writer.attribute("type", "button");
        // The attached button repeats the same handler, so either button opens the export
        // configuration.
        writer.attribute("onclick", "window.Export_"+id+".showExportConfig('" + this.getServiceName() + "','" + GlobalCfg.getProperty("import.export.location", "impExp") + "','" + params + "');");
        this.renderInformalParameters(writer, cycle, new String[]{"type","id"});
        writer.attribute("class", "e_button-attach");
        writer.end();
        
	}
}
