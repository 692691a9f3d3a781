/*
 * Renders a file-export widget: a span holding a file-name text input, a drop-down of file
 * extensions, an export button, a hidden download icon and back button, and a progress bar. During
 * a rewind it renders nothing. In an Ajax response its scripts and its floating extension list are
 * written inline to the output; otherwise they are registered with the page for placement after
 * the body opens and before it closes. The bound parameters are turned into a script object
 * literal that is passed to Wade.SimpleExport, and a Wade.Select is created for the extension
 * list. Both are stored on window under the component name and the select name.
 */
package com.sylaza.web.v5.tapestry.component.export;

import com.valvalio.web.BaseComponent;
import com.valvalio.web.util.BaseUtil;
import com.sylaza.web.lang.Lang;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * 
 * 文件导出按钮
 * 
 */
public abstract class SimpleExport extends BaseComponent {
    /**
     * 标签名称
     * 
     * 
     */
    public abstract String getName();

    /**
     * 样式类名称
     * 
     * 
     */
    public abstract String getClassName();

    /**
     * 内嵌样式
     * 
     * 
     */
    public abstract String getStyle();

    /**
     * 是否推模式
     * 
     * 
     */
    public abstract boolean isPushMode();

    /**
     * 是否禁用
     * 
     * 
     */
    public abstract boolean isDisabled();

    /**
     * 导出操作ID
     * 
     * 
     */
    public abstract String getTaskId();

    /**
     * 条件
     * 
     * 
     */
    public abstract String getCond();

    /**
     * 参数
     * 
     * 
     */
    public abstract Object getParams();

    /**
     * 文件路径
     * 
     * 
     */
    public abstract String getFilePath();

    /**
     * 文件类型
     * 
     * 
     */
    public abstract String getFileType();

    public abstract String getFtpCode();

    public abstract String getFileName();
    
    public abstract String getConfigFile();

    public abstract String getModel();

    public abstract String getPosX();

    public abstract String getPosY();

    /**
     * Returns the name binding, which is also used for the input's id and the window key, so the
     * unique id always matches the rendered element.
     */
    public String getUniqueId() {
        return getName();
    }

    /**
     * Renders markup only on a normal render pass. On a rewind it returns before including scripts
     * or writing anything.
     */
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        if (cycle.isRewinding()) {
            return;
        }
        // This flag decides every later placement choice: inline output for Ajax, or page-level
        // registration otherwise.
        boolean isAjax = this.isAjaxServiceReuqest(cycle);

        // Ajax responses get the scripts written straight into the writer. A full page instead
        // registers them once to be added after the body begins.
        if (isAjax) {
            this.includeScript(writer, "v5/jcl/ui/component/base/select.js", true, false);
            this.includeScript(writer, "v5/jcl/ui/component/export/simpleexport.js", true, false);
        }
        else {
            this.getPage().addResAfterBodyBegin("v5/jcl/ui/component/base/select.js", true, false);
            this.getPage().addResAfterBodyBegin("v5/jcl/ui/component/export/simpleexport.js", true, false);
        }

        // 组件名称
        String name = this.getName();
        // The name is required because it forms the input id, the select name, the page
        // registration keys and the window variable. A null name throws here, before any widget
        // markup is written.
        if (name == null) {
            throw new ApplicationRuntimeException(Tapestry.getMessage("SimpleExport.name-is-null"), this, null, null);
        }
        
        // 组件样式
        String className = this.getClassName();
        // A null, empty or whitespace-only class falls back to the default mix classes.
        if (className == null || "".equals(className.trim())) {
            className = "e_mix e_mix_l";
        }
        String style = this.getStyle();
        
        // 文件类型
        String fileName = this.getFileName();
        String fileType = this.getFileType();
        String defaultFileType = null;

        // Keeps only the text before the first dot, so "sales.q1.xls" becomes "sales". Because
        // pointIndex must be greater than 0, a name starting with a dot such as ".data" is kept
        // whole, as is a name with no dot.
        if (fileName != null) {
            int pointIndex = fileName.indexOf(".");
            if (pointIndex > 0) {
                fileName = fileName.substring(0, pointIndex);
            }
        }
        
        String fileTypes = "";
        // The literal-first equalsIgnoreCase calls tolerate a null fileType. Any value other than
        // txt or csv, including null, gives the Excel pair ".xls;.xlsx".
        if ("txt".equalsIgnoreCase(fileType)) {
            fileTypes = ".txt";
        }
        else if ("csv".equalsIgnoreCase(fileType)) {
            fileTypes = ".csv";
        }
        else {
            fileTypes = ".xls;.xlsx";
        }
        
        StringBuilder sb = new StringBuilder();
        
        // 非Ajax请求的时候将这些全局的element放置到document.body的后面
        
        String selName = name + "_filetype_sel";
        sb.append("\r\n<div id=\"" + selName + "_float\" class=\"c_float\">");
        sb.append("\r\n<div class=\"bg\"></div>");
        sb.append("\r\n<div class=\"c_scroll content\">\r\n<div class=\"c_scrollContent\">\r\n");
        sb.append("\r\n<div class=\"c_list c_list-s\">\r\n<ul>");
        // One list item is built per extension, and the first is marked "on" and becomes
        // defaultFileType. For ".xls;.xlsx" this gives ".xls" at idx 0 (selected) and ".xlsx" at
        // idx 1. Since fileTypes is never empty, defaultFileType is always set.
        String[] types = fileTypes.split(";");
        for (int i = 0, sz = types.length; i < sz; i++) {
            if(i == 0) defaultFileType = types[i];
            sb.append("\r\n<li class=\"link" + (i == 0 ? " on" : "") + "\" idx=\"" + i + "\" title=\"" + types[i] + "\" val=\"" + types[i] + "\">");
            sb.append("\r\n<div class=\"main\">" + types[i] + "</div>");
            sb.append("\r\n</li>");
        }
        sb.append("\r\n</ul>\r\n</div>");
        sb.append("\r\n</div>\r\n</div>");
        sb.append("\r\n</div>");

        // The line breaks are stripped so the HTML fits inside a single-quoted script string. Any
        // existing float with the same id is removed first, so re-rendering through Ajax does not
        // leave duplicates in the body.
        if (isAjax) {
            String html = sb.toString();
            html = html.replaceAll("\r\n", "");

            StringBuilder optionScript = new StringBuilder();
            optionScript.append("Wade(function(){\r\n");
            optionScript.append("\t Wade(\"#" + selName + "_float\").remove();\r\n");
            optionScript.append("\t Wade(document.body).append('" + html + "');\r\n");
            optionScript.append("});\r\n");
            this.addScriptContent(writer, optionScript.toString());
        }
        else {
            // On a full page the list is registered under a key built from the class name and the
            // component name, to be placed before the body ends.
            this.getPage().addHtmlBeforeBodyEnd(this.getClass().getName() + "_" + name + "_picker", sb.toString());
        }

        writer.printRaw("\r\n");
        writer.begin("span");
        writer.attribute("class", className);
        if (style != null && !"".equals(style.trim())) {
            writer.attribute("style", style);
        }
        
        writer.printRaw("\r\n");
        // The text input carries the component name as id and name, which the init script passes
        // to Wade.SimpleExport.
        writer.beginEmpty("input");
        writer.attribute("type", "text");
        writer.attribute("class", "e_left");
        writer.attribute("x-wade-uicomponent", "simpleexport");
        writer.attribute("id", name);
        writer.attribute("name", name);
        writer.attribute("placeholder", Lang.get("web.v5.tapestry.component.simpleexport.filename-placeholder"));
        // A value is written only when the stripped file name is non-blank, so the placeholder
        // shows otherwise.
        if (fileName != null && !"".equals(fileName.trim())) {
            writer.attribute("value", fileName);
        }
        
        writer.printRaw("\r\n");
        writer.begin("span");
        writer.attribute("class", "e_select");
        writer.printRaw("\r\n");
        // The visible span shows the default extension as text. The hidden input named selName
        // holds the same value, matching the Wade.Select set up in the init script.
        writer.begin("span");
        writer.printRaw(defaultFileType);
        writer.end();
        
        writer.beginEmpty("input");
        writer.attribute("id", selName);
        writer.attribute("name", selName);
        writer.attribute("type", "hidden");
        writer.attribute("value", defaultFileType);
        writer.end();
        
        writer.printRaw("\r\n");
        writer.begin("button");
        writer.attribute("class", "e_button-blue");

        writer.printRaw("\r\n");
        writer.begin("span");
        writer.attribute("class", "e_ico-export");
        writer.end("span");

        writer.begin("span");
        writer.printRaw(Lang.get("web.v5.tapestry.component.simpleexport.btn-export-text"));
        writer.end("span");
        
        writer.end("button");
        

        // The download icon and the back button start hidden with display:none, and the progress
        // bar starts at 0% width. Nothing in this method changes them.
        writer.printRaw("\r\n");
        writer.begin("span");
        writer.attribute("class", "e_ico-download");
        writer.attribute("style", "display:none");
        writer.end("span");
        
        writer.printRaw("\r\n");
        writer.begin("button");
        writer.attribute("class", "e_button-blue");
        writer.attribute("style", "display:none");
        writer.printRaw("\r\n");
        writer.begin("span");
        writer.attribute("class", "e_ico-reset");
        writer.end("span");
        writer.begin("span");
        writer.printRaw(Lang.get("web.v5.tapestry.component.simpleexport.btn-back-text"));
        writer.end("span");
        writer.end("button");
        
        // 进度
        writer.printRaw("\r\n");
        writer.begin("span");
        writer.attribute("class", "e_mixProgress");
        writer.printRaw("\r\n");
        writer.begin("span");
        writer.attribute("class", "e_mixBar");
        writer.attribute("style", "width:0%");
        writer.end("span");
        writer.end("span");

        // Closes the outer span opened with className, so the whole widget is one element.
        writer.end("span");

        // 配置
        String taskId = this.getTaskId();
        String cond = this.getCond();
        Object params = this.getParams();
        String ftpCode = this.getFtpCode();
        String filePath = this.getFilePath();
        String configFile = this.getConfigFile();
        String model = this.getModel();
        String posX = this.getPosX();
        String posY = this.getPosY();
        boolean pushMode = this.isPushMode();
        boolean disabled = this.isDisabled();

        // The object literal always contains disabled, pushMode and taskId. Each other key is
        // appended with a leading comma only when its value is non-blank.
        StringBuilder config = new StringBuilder();
        config.append("{");
        config.append("disabled:" + disabled);
        config.append(",");
        config.append("pushMode:" + pushMode);
        config.append(",");
        config.append("taskId:\"" + taskId + "\"");
        
        if (cond != null && !"".equals(cond.trim())) {
            config.append(",");
            config.append("cond:\"" + cond + "\"");
        }
        // A String params value is written as it is. Any other object is flattened through
        // BaseUtil.getParameters.
        if (params != null) {
            if (params instanceof String) {
                config.append(",");
                config.append("params:\"" + String.valueOf(this.getParams()) + "\"");
            }
            else {
                config.append(",");
                config.append("params:\"" + BaseUtil.getParameters(this.getParams()) + "\"");
            }
        }

        // fileTypes and fileType are sent only when fileType was bound and non-blank, so the
        // default Excel list is never sent on its own.
        if (fileType != null && !"".equals(fileType.trim())) {
            config.append(",");
            config.append("fileTypes:\"" + fileTypes + "\"");
        }
        if (ftpCode != null && !"".equals(ftpCode.trim())) {
            config.append(",");
            config.append("ftpCode:\"" + ftpCode + "\"");
        }
        if (filePath != null && !"".equals(filePath.trim())) {
            config.append(",");
            config.append("filePath:\"" + filePath + "\"");
        }
        if (fileType != null && !"".equals(fileType.trim())) {
            config.append(",");
            config.append("fileType:\"" + fileType + "\"");
        }
        if (configFile != null && !"".equals(configFile.trim())) {
            config.append(",");
            config.append("configFile:\"" + configFile + "\"");
        }
        if (model != null && !"".equals(model.trim())) {
            config.append(",");
            config.append("model:\"" + model + "\"");
        }
        if (posX != null && !"".equals(posX.trim())) {
            config.append(",");
            config.append("posX:\"" + posX + "\"");
        }
        if (posY != null && !"".equals(posY.trim())) {
            config.append(",");
            config.append("posY:\"" + posY + "\"");
        }

        config.append("}");

        // The select is created already on the default extension, at selectedIndex 0, with the
        // same text shown as default and selected text.
        StringBuilder initScript = new StringBuilder();
        initScript.append("window[\"" + name + "\"] = new Wade.SimpleExport(\"" + name + "\", " + config.toString()
                + ");\n");
        initScript.append("window[\"" + selName + "\"] = new Wade.Select(\"" + selName + "\", {value:\"" + defaultFileType + "\",disabled:false,addDefault:false,selectedIndex:0,defaultText:\"" + defaultFileType + "\",selectedText:\"" + defaultFileType + "\"});\n");

        // Ajax writes the init script inline. A full page registers it under "SimpleExport_" plus
        // the name, to run before the body ends.
        if (isAjax) {
            this.addScriptContent(writer, initScript.toString());
        }
        else {
            this.getPage().addScriptBeforeBodyEnd("SimpleExport_" + name + "_init", initScript.toString());
        }

    }

}
