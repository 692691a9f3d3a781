/*
 * Renders a file-import control: a trigger button with an import icon, text, an unfold icon and a
 * progress bar, or only the icon in ico mode, plus a hidden input that marks the component. A
 * floating panel holds an off-screen file input, a read-only file-name field, an import button and
 * a progress bar. It loads the swfupload scripts and import.js, builds a config object with a byte
 * size limit and allowed extensions, and assigns a Wade.Import instance to window under the
 * component name. Like the export widget, it writes scripts and panel HTML inline for Ajax
 * responses and registers them with the page otherwise, and it renders nothing during a rewind.
 */
package com.sylaza.web.v5.tapestry.component.impt;

import com.valvalio.web.BaseComponent;
import com.valvalio.web.util.BaseUtil;
import com.sylaza.web.lang.Lang;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * 
 * 文件导入按钮
 * 
 */
public abstract class Import extends BaseComponent {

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
     * 按钮文字
     * 
     * 
     */
    public abstract String getButtonText();
    
    /**
     * 是否是图标显示模式
     * 
     * 
     */
    public abstract boolean isIcoMode();

    /**
     * 是否是推模式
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
     * 导入操作ID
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
     * 是否选择上传文件后自动导入
     * 
     * 
     */
    public abstract boolean isAuto();

    /**
     * 文件路径
     * 
     * 
     */
    public abstract String getFilePath();

    /**
     * 文件大小
     * 
     * 
     */
    public abstract String getFileSize();

    
    /**
     * 文件类型
     * 
     * 
     */
    public abstract String getFileType();

    public abstract String getFtpCode();

    public abstract String getTemplateFile();
    
    public abstract String getConfigFile();

    public abstract String getModel();

    public abstract String getPosX();

    public abstract String getPosY();

    public abstract String getTxtSplit();

    /**
     * Returns the name binding, which also serves as the hidden input's id and the window key.
     */
    public String getUniqueId() {
        return getName();
    }

    /**
     * Nothing is written during a rewind. Otherwise scripts, panel, trigger and config are
     * produced in that order.
     */
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        if (cycle.isRewinding()) {
            return;
        }
        boolean isAjax = this.isAjaxServiceReuqest(cycle);

        // Both branches keep the same order: swfupload.js, then swfupload.queue.js, then
        // import.js.
        if (isAjax) {
            this.includeScript(writer, "v5/jcl/plugins/swfupload/swfupload.js", true, false);
            this.includeScript(writer, "v5/jcl/plugins/swfupload/swfupload.queue.js", true, false);
            this.includeScript(writer, "v5/jcl/ui/component/impt/import.js", true, false);
        }
        else {
            this.getPage().addResAfterBodyBegin("v5/jcl/plugins/swfupload/swfupload.js", true, false);
            this.getPage().addResAfterBodyBegin("v5/jcl/plugins/swfupload/swfupload.queue.js", true, false);
            this.getPage().addResAfterBodyBegin("v5/jcl/ui/component/impt/import.js", true, false);
        }

        // 组件名称
        String name = this.getName();
        // A null name throws before any markup, because every element id and registration key is
        // built from it.
        if (name == null) {
            throw new ApplicationRuntimeException(Tapestry.getMessage("Import.name-is-null"), this, null, null);
        }
        
        // 组件样式
        String className = this.getClassName();
        String style = this.getStyle();
        String buttonText = this.getButtonText();
        boolean icoMode = this.isIcoMode();
        boolean auto = this.isAuto();
        
        // The panel is registered or appended once per component name, through the id name +
        // "_float". Its file input sits in a form at zero size, far off-screen, so it is present
        // without being visible.
        StringBuilder sb = new StringBuilder();
        
        sb.append("\r\n<div id=\"" + name + "_float\" class=\"c_float\" style=\"width:43em;\">");
        sb.append("\r\n<div class=\"bg\"></div>");
        sb.append("\r\n<div class=\"content\">");
        sb.append("\r\n<form>");
        sb.append("\r\n<input type=\"file\" style=\"position:absolute;width:0px;height:0px;left:-99999px;top:-99999px;\" />");
        sb.append("\r\n</form>");
        sb.append("\r\n<div class=\"l_padding-2\">");
        sb.append("\r\n<span class=\"e_mix e_mix-l\" style=\"width:100%;\">");
        sb.append("\r\n<input type=\"text\" class=\"e_left\" value=\"\" placeholder=\"" + Lang.get("web.v5.tapestry.component.import.filename-placeholder") + "\" readOnly />");
        sb.append("\r\n<span class=\"e_ico-browse\"></span>");
        // When auto is true, the panel's import button is written with display:none.
        sb.append("\r\n<button type=\"button\" class=\"e_button-blue\" "+(auto ? "style=\"display:none\"" : "")+"><span class=\"e_ico-import\"></span><span>" + Lang.get("web.v5.tapestry.component.import.btn-import-text") + "</span></button>");
        sb.append("\r\n<span class=\"e_mixProgress\"><span class=\"e_mixBar\" style=\"width:0%;\"></span></span>");
        sb.append("\r\n</span>");
        sb.append("\r\n<div class=\"c_space\"></div>");
        sb.append("\r\n<div></div>");
        sb.append("\r\n</div>");
        sb.append("\r\n</div>");
        sb.append("\r\n</div>");

        // Line breaks are removed so the HTML fits in a single-quoted script string. Any previous
        // panel with the same id is removed before appending, so Ajax re-renders do not duplicate
        // it.
        if (isAjax) {
            String html = sb.toString();
            html = html.replaceAll("\r\n", "");

            StringBuilder optionScript = new StringBuilder();
            optionScript.append("Wade(function(){\r\n");
            optionScript.append("\t Wade(\"#" + name + "_float\").remove();\r\n");
            optionScript.append("\t Wade(document.body).append('" + html + "');\r\n");
            optionScript.append("});\r\n");
            this.addScriptContent(writer, optionScript.toString());
        }
        else {
            // On a full page the panel is keyed by the class name plus the component name and
            // placed before the body ends.
            this.getPage().addHtmlBeforeBodyEnd(this.getClass().getName() + "_" + name + "_picker", sb.toString());
        }
        
        // Outside ico mode a button with id name + "_button" wraps everything that follows. Class
        // and style are set only when they are non-blank.
        if (!icoMode) {
            writer.printRaw("\r\n");
            writer.begin("button");
            writer.attribute("type", "button");
            writer.attribute("id", name + "_button");
            if (className != null && !"".equals(className.trim())) {
                writer.attribute("class", className);
            }
            if (style != null && !"".equals(style.trim())) {
                writer.attribute("style", style);
            }
        }
        
        // The import icon is always rendered. In ico mode it is the only visible element, because
        // no button surrounds it.
        writer.printRaw("\r\n");
        writer.begin("span");
        writer.attribute("id", name + "_button_icoimp");
        writer.attribute("class", "e_ico-import");
        writer.end("span");
        
        if (!icoMode) {
            writer.printRaw("\r\n");
            writer.begin("span");
            // A null or blank buttonText falls back to the localized import text.
            writer.printRaw(buttonText != null && !"".equals(buttonText.trim()) ? buttonText : Lang.get("web.v5.tapestry.component.import.btn-import-text"));
            writer.end("span");
            
            writer.printRaw("\r\n");
            writer.begin("span");
            writer.attribute("class", "e_ico-unfold");
            writer.end("span");
            
            // The button's progress bar starts at 0% width.
            writer.printRaw("\r\n");
            writer.begin("span");
            writer.attribute("class", "e_buttonProgress");

            writer.begin("span");
            writer.attribute("class", "e_buttonBar");
            writer.attribute("style", "width:0%");
            writer.end("span");
            writer.printRaw("\r\n");
            
            writer.end("span");
        }

        writer.printRaw("\r\n");
        // Outside ico mode this hidden input is written before the button is closed, so it sits
        // inside the button.
        writer.beginEmpty("input");
        writer.attribute("type", "hidden");
        writer.attribute("x-wade-uicomponent", "import");
        writer.attribute("id", name);
        writer.attribute("name", name);

        // 可见元素：图标模式为图标，否则为按钮
        writer.attribute("x-visible-element", icoMode ? name + "_button_icoimp" : name + "_button");
        // Informal parameters go onto the hidden input, except name, id, class and style, which
        // are already set here or on the button.
        this.renderInformalParameters(writer, cycle, new String[] { "name", "id", "class", "style" });

        if (!icoMode) {
            writer.end("button");
        }
        
        // 配置
        String taskId = this.getTaskId();
        String cond = this.getCond();
        Object params = this.getParams();
        String ftpCode = this.getFtpCode();
        String filePath = this.getFilePath();
        String fileSize = this.getFileSize();
        String fileType = this.getFileType();
        String templateFile = this.getTemplateFile();
        String configFile = this.getConfigFile();
        String model = this.getModel();
        String posX = this.getPosX();
        String posY = this.getPosY();
        String txtSplit = this.getTxtSplit();
        boolean pushMode = this.isPushMode();
        boolean disabled = this.isDisabled();

        // The empty check is needed because StringUtils.isNumeric accepts "", and parseLong("")
        // would throw. The setting is in megabytes: "10" becomes 10 * 1024 * 1024 = 10485760
        // bytes. Values with signs or decimals, such as "-5" or "1.5", fail isNumeric and take the
        // default.
        if (fileSize != null && !"".equals(fileSize) && StringUtils.isNumeric(fileSize)) {
            fileSize = (Long.parseLong(fileSize) * 1024 * 1024) + "";
        }
        else {
            // 31457280 equals 30 * 1024 * 1024, so the default limit is 30 megabytes.
            fileSize = "31457280";
        }

        // txt and csv map to one extension each. Every other value gives ".xls;.xlsx".
        String fileTypes = "";
        if (fileType.equalsIgnoreCase("txt")) {
            fileTypes = ".txt";
        }
        else if (fileType.equalsIgnoreCase("csv")) {
            fileTypes = ".csv";
        }
        else {
            fileTypes = ".xls;.xlsx";
        }
        
        // The literal always carries disabled, auto, icoMode, pushMode, taskId, fileSize and
        // fileTypes. Each other key is added only when its value is non-blank.
        StringBuilder config = new StringBuilder();
        config.append("{");
        config.append("disabled:" + disabled);
        config.append(",");
        config.append("auto:" + auto);
        config.append(",");
        config.append("icoMode:" + icoMode);
        config.append(",");
        config.append("pushMode:" + pushMode);
        config.append(",");
        config.append("taskId:\"" + taskId + "\"");
        
        if (cond != null && !"".equals(cond.trim())) {
            config.append(",");
            config.append("cond:\"" + cond + "\"");
        }
        // A String params value is written as it is. Other objects are flattened through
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

        config.append(",");
        // fileSize is written without quotes, so it reaches the script as a number, for example
        // fileSize:10485760.
        config.append("fileSize:" + fileSize);

        config.append(",");
        config.append("fileTypes:\"" + fileTypes + "\"");

        if (ftpCode != null && !"".equals(ftpCode.trim())) {
            config.append(",");
            config.append("ftpCode:\"" + ftpCode + "\"");
        }
        if (filePath != null && !"".equals(filePath.trim())) {
            config.append(",");
            config.append("filePath:\"" + filePath + "\"");
        }
        if (templateFile != null && !"".equals(templateFile.trim())) {
            config.append(",");
            config.append("templateFile:\"" + templateFile + "\"");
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
        if (txtSplit != null && !"".equals(txtSplit.trim())) {
            config.append(",");
            config.append("txtSplit:\"" + txtSplit + "\"");
        }

        config.append("}");

        StringBuilder initScript = new StringBuilder();
        initScript.append("window[\"" + name + "\"] = new Wade.Import(\"" + name + "\", " + config.toString() + ");\n");

        // Ajax writes the init script inline. A full page registers it under "Import_" plus the
        // name, to run before the body ends.
        if (isAjax) {
            this.addScriptContent(writer, initScript.toString());
        }
        else {
            this.getPage().addScriptBeforeBodyEnd("Import_" + name + "_init", initScript.toString());
        }
    }

}
