/*
 * Renders an export button and two floating panels: one with a file-name input, a file-type
 * selector, an export button and a progress bar, and one listing file-type choices. It then writes
 * script creating a Wade.Export configured from the component's parameters and a Wade.Select for
 * the file type. On an Ajax request script includes, panel markup and init script are written into
 * the response; otherwise they are registered with the page, after body start or before body end.
 * Element ids, window globals and page resource keys all derive from name.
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
 * 描述：Export组件 <br/>
 */
public abstract class Export extends BaseComponent {
    /**
     * 描述：组件名 <br/>
     */
    public abstract String getName();

    /**
     * 描述：class名称 <br/>
     */
    public abstract String getClassName();

    /**
     * 描述：样式 <br/>
     */
    public abstract String getStyle();

    /**
     * 描述：按钮文字 <br/>
     */
    public abstract String getButtonText();

    /**
     * 描述：icoMode 模式 <br/>
     */
    public abstract boolean isIcoMode();

    /**
     * 描述：是否推送模式 <br/>
     */
    public abstract boolean isPushMode();

    /**
     * 描述：是否禁用 <br/>
     */
    public abstract boolean isDisabled();

    /**
     * 描述：导出task <br/>
     */
    public abstract String getTaskId();

    /**
     * 描述：条件 <br/>
     */
    public abstract String getCond();

    /**
     * 描述：参数 <br/>
     */
    public abstract Object getParams();

    /**
     * 描述：ftp标识 <br/>
     */
    public abstract String getFtpCode();

    /**
     * 描述：ftp文件路径 <br/>
     */
    public abstract String getFilePath();

    /**
     * 描述：文件类型 txt csv excel <br/>
     */
    public abstract String getFileType();

    /**
     * 描述：文件名 <br/>
     */
    public abstract String getFileName();
    
    public abstract String getConfigFile();
    
    public abstract String getModel();
    
    public abstract String getPosX();
    
    public abstract String getPosY();

    /*
     * (non-Javadoc)
     *
     * @see com.valvalio.web.BaseComponent#getUniqueId()
     */
    @Override
    public String getUniqueId() {
        // The component's unique id is its name parameter.
        return this.getName();
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.valvalio.web.BaseComponent#renderComponent(org.apache.tapestry.IMarkupWriter
     * , org.apache.tapestry.IRequestCycle)
     */
    @Override
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        // Nothing is written while the request cycle is rewinding a submitted form.
        if (cycle.isRewinding()) {
            return;
        }

        // Ajax requests include scripts directly in the response; full renders register them with
        // the page after body start.
        boolean isAjax = this.isAjaxServiceReuqest(cycle);
        if (isAjax) {
            this.includeScript(writer, "v5/jcl/ui/component/base/select.js",true, false);
            this.includeScript(writer, "v5/jcl/ui/component/export/export.js", true, false);
        } else {
            this.getPage().addResAfterBodyBegin("v5/jcl/ui/component/base/select.js", true, false);
            this.getPage().addResAfterBodyBegin("v5/jcl/ui/component/export/export.js", true, false);
        }

        String name = this.getName();
        if (name == null) {
            throw new ApplicationRuntimeException(Tapestry.getMessage("Export.name-is-null"), this, null, null);
        }

        String className = this.getClassName();
        String style = this.getStyle();
        String buttonText = this.getButtonText();
        boolean icoMode = this.isIcoMode();

        // 文件名
        String fileName = this.getFileName();
        String fileType = this.getFileType();
        String defaultFileType = null;
        // Drops everything from the first dot, so "report.v2.xls" becomes "report"; a leading dot,
        // at index 0, leaves the name as is.
        if (fileName != null && fileName.indexOf(".") > 0) {
            fileName = fileName.substring(0, fileName.indexOf("."));
        }
        String fileTypes = "";
        // Matched case-insensitively: txt and csv offer one extension, and any other value, null
        // included, offers .xls and .xlsx.
        if ("txt".equalsIgnoreCase(fileType)) {
            fileTypes = ".txt";
        } else if ("csv".equalsIgnoreCase(fileType)) {
            fileTypes = ".csv";
        } else {
            fileTypes = ".xls;.xlsx";
        }

        // 初始化导出窗口
        StringBuilder sb= new StringBuilder();
        // 生成文件类型下拉
        StringBuilder selSb = new StringBuilder();
        // Id and name of the hidden file-type input and prefix of its list panel, e.g.
        // "exp1_filetype_sel" for name "exp1".
        String selName = name + "_filetype_sel";
        selSb.append("\r\n<div id=\"" + selName
                + "_float\" class=\"c_float\">");
        selSb.append("\r\n<div class=\"bg\"></div>");
        selSb.append("\r\n<div class=\"content\">\r\n<div class=\"c_scrollContent\">\r\n");
        selSb.append("\r\n<div class=\"c_list c_list-pc-s c_list-phone-line\">\r\n<ul>");

        String[] types = fileTypes.split(";");
        int size = types.length;
        for (int i = 0; i < size; i++) {
            // The first extension becomes the default value and text of the selector, e.g. ".xls"
            // when fileType is null.
            if (i == 0) {
                defaultFileType = types[i];
            }
            // Only the first item gets the "on" class; idx holds its position and title and val
            // the extension.
            selSb.append("\r\n<li class=\"link" + (i == 0 ? " on" : "")
                    + "\" idx=\"" + i + "\" title=\"" + types[i]
                    + "\" val=\"" + types[i] + "\">");
            selSb.append("\r\n<div class=\"main\">" + types[i] + "</div>");
            selSb.append("\r\n</li>");
        }
        selSb.append("\r\n</ul>\r\n</div>");
        selSb.append("\r\n</div>\r\n</div>");
        selSb.append("\r\n</div>");

        // 导出方式选择框
        sb.append("\r\n<div id=\"" + name
                + "_float\" class=\"c_float\" style=\"width:43em;\">");
        sb.append("\r\n<div class=\"bg\"></div>");
        sb.append("\r\n<div class=\"content\">");
        sb.append("\r\n<div class=\"l_padding-2\">");

        sb.append("\r\n<span class=\"e_mix e_mix-l\" style=\"width:100%;\">");
        // A null or blank file name leaves the input empty so its localized placeholder shows.
        sb.append("\r\n<input type=\"text\" class=\"e_left\" value=\""
                + (fileName != null && !"".equals(fileName.trim()) ? fileName
                : "")
                + "\" placeholder=\""
                + Lang.get("web.v5.tapestry.component.export.filename-placeholder")
                + "\" />");
        sb.append("\r\n<span class=\"e_select\">");
        sb.append("\r\n<span>" + defaultFileType + "</span>");
        sb.append("\r\n<input id=\""
                + selName
                + "\" name=\""
                + selName
                + "\" type=\"hidden\" value=\""
                + defaultFileType + "\" />");
        sb.append("\r\n</span>");

        sb.append("\r\n<button type=\"button\" class=\"e_button-blue\"><span class=\"e_ico-export\"></span><span>"
                + Lang.get("web.v5.tapestry.component.export.btn-export-text")
                + "</span></button>");

        sb.append("\r\n<span class=\"e_mixProgress\"><span class=\"e_mixBar\" style=\"width:0%;\"></span></span>");
        sb.append("\r\n</span>");

        sb.append("\r\n<div class=\"c_space\"></div>");
        sb.append("\r\n<div></div>");

        sb.append("\r\n</div>");
        sb.append("\r\n</div>");
        sb.append("\r\n</div>");

        // 生成查询下拉
        sb.append(selSb.toString());

        if (isAjax) {// 局部刷新
            String html = sb.toString();
            // The markup goes into a single-quoted script string, so the CRLF pairs appended above
            // are removed to keep it on one line.
            html = html.replaceAll("\r\n", "");
            StringBuilder optionScript = new StringBuilder();
            optionScript.append("Wade(function(){\r\n");
            // A panel from an earlier render with the same name is removed before the new one is
            // appended, so refreshes do not leave copies.
            optionScript.append("\t Wade(\"#" + name + "_float\").remove();\r\n");
            optionScript.append("\t Wade(document.body).append('" + html
                    + "');\r\n");
            optionScript.append("});\r\n");
            this.addScriptContent(writer, optionScript.toString());
        } else {
            // Key combines this class's name and the component name with a _picker suffix.
            this.getPage().addHtmlBeforeBodyEnd(this.getClass().getName() + "_" + name + "_picker", sb.toString());
        }

        // In ico mode no button wrapper is written; only the icon span and hidden input are
        // output.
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
        writer.printRaw("\r\n");
        writer.begin("span");
        // This span id is the visible element in ico mode.
        writer.attribute("id", name + "_button_icoexp");
        writer.attribute("class", "e_ico-export");
        writer.end("span");
        if (!icoMode) {
            writer.printRaw("\r\n");
            writer.begin("span");
            // Blank or null button text falls back to the localized export label.
            writer.printRaw(buttonText != null
                    && !"".equals(buttonText.trim()) ? buttonText
                    : Lang.get("web.v5.tapestry.component.export.btn-export-text"));
            writer.end("span");
            writer.printRaw("\r\n");
            writer.begin("span");
            writer.attribute("class", "e_ico-unfold");
            writer.end("span");
            // 添加进度条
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
        writer.begin("input");
        writer.attribute("type", "hidden");
        // x-visible-element points at the button normally or at the icon span in ico mode.
        writer.attribute("x-wade-uicomponent", "export");
        writer.attribute("id", name);
        writer.attribute("name", name);
        writer.attribute("x-visible-element", icoMode ? name + "_button_icoexp" : name + "_button");
        // Informal parameters are copied except name, id, class and style, which are set here or
        // on the button.
        this.renderInformalParameters(writer, cycle, new String[]{"name",
                "id", "class", "style"});
        // Closes the most recently begun element, the input.
        writer.end();

        if (!icoMode) {
            // Closes the button opened above, so the icon, label, arrow, progress spans and hidden
            // input sit inside it.
            writer.end("button");
        }

        // 生成参数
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

        // Builds a JavaScript object literal: disabled, icoMode, pushMode and taskId are always
        // present, and a null taskId is written as the quoted text "null". Other keys are added
        // only when non-blank, e.g.
        // {disabled:false,icoMode:false,pushMode:false,taskId:"t1",fileTypes:".csv",fileType:"csv"}.
        StringBuilder config = new StringBuilder();
        config.append("{");
        config.append("disabled:" + disabled);
        config.append(",");
        config.append("icoMode:" + icoMode);
        config.append(",");
        config.append("pushMode:" + pushMode);
        config.append(",");
        config.append("taskId:" + "\"" + taskId + "\"");
        if (cond != null && !"".equals(cond.trim())) {
            config.append(",");
            config.append("cond:" + "\"" + cond + "\"");
        }
        if (params != null) {
            // String params are quoted as given; any other object is turned into a string by
            // BaseUtil.getParameters before quoting.
            if(params instanceof String){
                config.append(",");
                config.append("params:" + "\"" + String.valueOf(this.getParams()) + "\"");
            }else{
                config.append(",");
                config.append("params:" + "\"" + BaseUtil.getParameters(this.getParams()) + "\"");
            }
        }
        // fileTypes is sent only when fileType was set, so the .xls;.xlsx list used for a null
        // type appears in the picker but not in the config.
        if (fileType != null && !"".equals(fileType.trim())) {
            config.append(",");
            config.append("fileTypes:" + "\"" + fileTypes + "\"");
        }
        if (ftpCode != null && !"".equals(ftpCode.trim())) {
            config.append(",");
            config.append("ftpCode:" + "\"" + ftpCode + "\"");
        }
        if (filePath != null && !"".equals(filePath.trim())) {
            config.append(",");
            config.append("filePath:" + "\"" + filePath + "\"");
        }

        if (fileType != null && !"".equals(fileType.trim())) {
            config.append(",");
            config.append("fileType:" + "\"" + fileType + "\"");
        }

        if (configFile != null && !"".equals(configFile.trim())) {
            config.append(",");
            config.append("configFile:" + "\"" + configFile + "\"");
        }
        if (model != null && !"".equals(model.trim())) {
            config.append(",");
            config.append("model:" + "\"" + model + "\"");
        }
        if (posX != null && !"".equals(posX.trim())) {
            config.append(",");
            config.append("posX:" + "\"" + posX + "\"");
        }
        if (posY != null && !"".equals(posY.trim())) {
            config.append(",");
            config.append("posY:" + "\"" + posY + "\"");
        }
        
        config.append("}");

        // 注册
        StringBuilder initScript = new StringBuilder();
        // Window globals are keyed by name and selName; the select starts at index 0 with the
        // default extension as value, default text and selected text.
        initScript.append("window[\"" + name + "\"] = new Wade.Export(\"" + name
                + "\", " + config.toString() + ");\n");
        initScript.append("window[\"" + selName
                + "\"] = new Wade.Select(\"" + selName
                + "\", {value:\"" + defaultFileType
                + "\",disabled:false,addDefault:false,selectedIndex:0,defaultText:\""
                + defaultFileType + "\",selectedText:\"" + defaultFileType + "\"});\n");

        // Ajax writes the init script inline; a full render registers it before body end under the
        // key Export_ plus the name plus _init.
        if (isAjax) {
            this.addScriptContent(writer, initScript.toString());
        } else {
            this.getPage().addScriptBeforeBodyEnd("Export_" + name + "_init", initScript.toString());
        }
    }
}
