/*
 * Renders an import control. It builds a JavaScript object literal named <name>_Comp_data from the
 * bindings, filling defaults for missing values. It then creates window.<name>_Comp through
 * Wade.importFile. Finally it writes a hidden waiting label plus an import button and an attached
 * button that call init() and show() on that object. As in a full page render, the import.js
 * include and the init script go inline for Ajax requests or are registered on the page otherwise.
 */
package com.sylaza.web.v4.tapestry.component.impt;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseComponent;
import com.valvalio.web.util.BaseUtil;
import com.sylaza.web.lang.Lang;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

public abstract class Import extends BaseComponent
{

    public abstract String getName();

    public abstract String getServiceName();

    public abstract String getCond();

    public abstract Object getParams();

    public abstract String getBeforeAction();

    public abstract String getAfterAction();

    public abstract String getAction();

    public abstract String getFilePath();

    public abstract String getFtpSite();

    public abstract String getFileSize();

    public abstract String getFileType();
    
    public abstract String getConfig();

    public abstract String getModel();
    
    public abstract String getPosX();
    
    public abstract String getPosY();

    @Override
    protected void renderComponent( IMarkupWriter writer, IRequestCycle cycle )
    {
        String tName = getName();
        String tCond = getCond();
        Object tParam = getParams();
        String tBeforeAction = getBeforeAction();
        String tAfterAction = getAfterAction();
        String tAction = getAction();
        String tFilePath = getFilePath();
        String tFtpSite = getFtpSite();
        String tFileSize = getFileSize();
        String tFileType = getFileType();
        String tConfig = getConfig();
        String tModel = getModel();
        String tPosX = getPosX();
        String tPosY = getPosY();
        boolean isAjax = isAjaxServiceReuqest(cycle);
        if(isAjax){
        	includeScript(writer, "v4/component/import/import.js", true, false);
        }
        else{
        	getPage().addResAfterBodyBegin("v4/component/import/import.js", true, false);
        }
        StringBuilder script =  new StringBuilder();
        // The data variable name is computed before tName gets its "_Comp" suffix. For example,
        // name "grid" gives "grid_Comp_data" and the object "grid_Comp".
        String data = tName+"_Comp_data";
        tName = tName+"_Comp";
        script.append("var " + data + "={");

        // fileSize defaults to "30" when unbound.
        if (tFileSize == null) tFileSize = "30";

        // filePath is normalized by Utility.buildFilePath before the check below runs.
        tFilePath = Utility.buildFilePath("", tFilePath);
        script.append("fileSize:\"" + tFileSize + "\"");
        script.append(",serviceName:\"" + this.getServiceName() + "\"");
        // Every null setting is written as an empty string, so the client object always has each
        // key.
        if (tCond != null) script.append(",cond:\"" + tCond + "\"");
        else script.append(",cond:\"\"");
        if (tParam != null){
        	if(tParam instanceof String){
            	script.append(",params:\"" + String.valueOf(getParams()) + "\"");
        	}
        	else{
            	script.append(",params:\"" + BaseUtil.getParameters(getParams()) + "\"");
        	}
        }else script.append(",params:\"\"");
        if (tBeforeAction != null) script.append(",beforeAction:\"" + tBeforeAction + "\"");
        else script.append(",beforeAction:\"\"");
        if (tAfterAction != null) script.append(",afterAction:\"" + tAfterAction + "\"");
        else script.append(",afterAction:\"\"");
        if (tAction != null) script.append(",action:\"" + tAction + "\"");
        else script.append(",action:\"\"");
        if (tFilePath != null) {
        	// A path starting with "/" is rejected with an ApplicationRuntimeException, as is one
        	// containing "./" after its first character. For example, in "data/../x" the "./"
        	// appears at index 6, so that path is rejected.
        	if(tFilePath.startsWith("/")||tFilePath.indexOf("./") > 0){
        		throw new ApplicationRuntimeException("Param filePath @Import includes illegal characters",this,null,null);
        	}
        	script.append(",filePath:\"" + tFilePath + "\"");
        }
        else script.append(",filePath:\"\"");
        if (tFtpSite != null) script.append(",ftpSite:\"" + tFtpSite + "\"");
        else script.append(",ftpSite:\"\"");
        if (tModel != null) script.append(",model:\"" + tModel + "\"");
        else script.append(",model:\"\"");
        
        // fileTypes and fileTypesDesc are the file filter and its label, and they fall back to all
        // files.
        String fileTypes = "*.*";
        String fileTypesDesc = "All Files";
        
        // tFileType must be non-null here, because equalsIgnoreCase is called on it. The match
        // ignores case and stores the lower-case form. Any unrecognised value is set to "excel"
        // while the filter stays "*.*" / "All Files".
        if(tFileType.equalsIgnoreCase("txt")){
        	fileTypes = "*.txt";
        	fileTypesDesc = "TXT";
        	tFileType = "txt";
        }
        else if(tFileType.equalsIgnoreCase("csv")){
        	fileTypes = "*.csv";
        	fileTypesDesc = "CSV";
        	tFileType = "csv";
        }
        else if(tFileType.equalsIgnoreCase("excel")){
        	fileTypes = "*.xls;*.xlsx";
        	fileTypesDesc = "Excel";
        	tFileType = "excel";
        }
        else{
        	tFileType = "excel";
        }
        
        // Null config, posX and posY become empty strings before they are written.
        tConfig = tConfig == null ? "" : tConfig;
        tPosX = tPosX == null ? "" : tPosX;
        tPosY = tPosY == null ? "" : tPosY;
        script.append(",config:\"" + tConfig + "\"");
        script.append(",posX:\"" + tPosX + "\"");
        script.append(",posY:\"" + tPosY + "\"");
        // servletName comes from import.export.location and defaults to "impExp".
        script.append(",servletName:\"" + GlobalCfg.getProperty("import.export.location", "impExp") + "\"");
        
        script.append(",fileType:\"" + tFileType + "\"");
        script.append(",fileTypes:\"" + fileTypes + "\"");
        script.append(",fileTypesDesc:\"" + fileTypesDesc + "\"");
                
        script.append("};\n");
        // This creates the object that the button handlers below call by the same name.
        script.append("window."+tName+" = Wade.importFile('" + tName + "'," + tName + "_data);");
        if(isAjax){
        	this.addScriptContent(writer, script.toString());
        }
        else{
        	// For full renders the script is registered under the key tName + "_init".
        	getPage().addScriptAfterBodyBegin(tName+"_init", script.toString());
        }
        
        writer.begin("span");
        writer.attribute("id", tName + "_Importing");
        writer.attribute("class", "e_label l_ml e_label-left");
        writer.attribute("style", "display:none;");
        writer.begin("span");
        writer.print(Lang.get("web.v4.tapestry.component.import.wait-for-import"));
        writer.end();
        writer.end();

        writer.begin("button");
        writer.attribute("id", tName + "_ImportButton");
        writer.attribute("type", "button");
        writer.attribute("class", "l_ml e_button-left");
        // The main button calls init(), and the attached button calls show().
        writer.attribute("onclick", tName + ".init()");
        // Informal parameters are copied onto both buttons, except type and id.
        this.renderInformalParameters(writer, cycle, new String[]{"type","id"});
        writer.begin("i");
        writer.attribute("class", "e_ico-import");
        writer.end();
        writer.begin("span");
        writer.print(Lang.get("web.v4.tapestry.component.import.do-import"));
        writer.end();
        writer.end();

        writer.begin("button");
        writer.attribute("id",tName + "_ShowButton");
        writer.attribute("type", "button");
        writer.attribute("class", "e_button-attach");
        writer.attribute("onclick", tName + ".show()");
        this.renderInformalParameters(writer, cycle, new String[]{"type","id"});
        writer.end();
    }
}
