/*
 * Renders a single-file upload field. The markup is a placeholder span for the flash control, a
 * visible span showing the current file name with a type icon and a clear link, and two hidden
 * inputs holding the stored value and the file name. It then builds a script that defines a
 * settings object and creates window.SimpleUpload_ plus the id through Wade.simpleUpload, then
 * calls init on it. During an Ajax request the upload scripts and this init script are written
 * inline; otherwise they are registered on the page. An invalid filePath aborts rendering with an
 * exception.
 */
package com.sylaza.web.v4.tapestry.component.upload;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.web.BaseComponent;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * 简单扁平化文件上传控件 SimpleUpload
 */
public abstract class SimpleUpload extends BaseComponent {

    /** 输出控件name */
    public abstract String getName();

    /** 输出控件描述 */
    public abstract String getDesc();

    /** 输出控件值 **/
    public abstract String getValue();

    /** 上传文件名称 **/
    public abstract String getFileName();

    /**
     * 文件路径：以/分割的多层文件路径，最多5级<br>
     * 该值仅能为相对路径，不能以/开头
     **/
    public abstract String getFilePath();

    /** 上传文件后是否删除源文件 **/
    public abstract boolean getFileDelete();

    /** 上传至ftp地址 **/
    public abstract String getFtpSite();

    /** 最大上传文件大小 **/
    public abstract String getFileSize();

    /**
     * 允许上传的文件类型
     **/
    public abstract String getFileTypes();

    /**
     * 文件类型描述
     **/
    public abstract String getFileTypesDesc();

    /** 上传成功后需要执行的方法 **/
    public abstract String getAfterAction();

    /** 是否需要后缀 **/
    public abstract boolean isNeedSuffix();

    // 回放时不输出
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        if (cycle.isRewinding()) {
            return;
        }
        String id = null;
        // id为可选属性,直接获取binding来获取该值,如果该值为null,则id=name
        IBinding idBinding = this.getBinding("id");
        if (idBinding != null) {
            id = idBinding.getString();
        }
        if (id == null || "".equals(id)) {
            id = this.getName();
        }

        String name = this.getName();
        String desc = this.getDesc();
        String value = this.getValue();
        String fileName = this.getFileName();
        String ftpSite = this.getFtpSite();
        String filePath = this.getFilePath();
        boolean fileDelete = this.getFileDelete();
        String fileSize = this.getFileSize();
        String fileTypes = this.getFileTypes();
        String fileTypesDesc = this.getFileTypesDesc();
        String afterAction = this.getAfterAction();

        // The Ajax flag is evaluated once and decides where both the three library scripts and the
        // init script go.
        boolean isAjax = this.isAjaxServiceReuqest(cycle);
        // 在ajax请求中 需要在这里include脚本
        if (isAjax) {
            this.includeScript(writer, "v4/component/upload/swfupload.js", true, false);
            this.includeScript(writer, "v4/component/upload/swfupload.queue.js", true, false);
            this.includeScript(writer, "v4/component/upload/simpleupload.js", true, false);
        } else {
            // On a full page render the scripts are queued on the page instead of being written at
            // this point in the markup.
            this.getPage().addResAfterBodyBegin("v4/component/upload/swfupload.js", true, false);
            this.getPage().addResAfterBodyBegin("v4/component/upload/swfupload.queue.js", true, false);
            this.getPage().addResAfterBodyBegin("v4/component/upload/simpleupload.js", true, false);
        }

        // 可见span
        writer.begin("span");
        writer.attribute("class", "e_elementsRight");
        writer.attribute("swfdelete", "delete");

        // flash节点
        writer.begin("span");
        writer.attribute("id", "SIMPLEUPLOAD_FLASH_" + id);
        writer.end();

        // 结束可见span
        writer.end();
        // 可见input
        writer.begin("span");
        writer.attribute("class", "e_input e_input-left");

        writer.begin("a");
        writer.attribute("href", "#nogo");
        writer.attribute("class", "e_inputClear");
        // The clear link calls clearData on the same window.SimpleUpload_ object that the init
        // script creates, so the two names must match.
        writer.attribute("onclick", "window.SimpleUpload_" + id + ".clearData();");
        writer.end();

        writer.begin("span");
        writer.attribute("id", "SIMPLEUPLOAD_SPAN_" + id);
        if (StringUtils.isNotBlank(fileName)) {
        	fileName=fileName.trim();
    		String ico = null;
    		// A dot at position 0 does not count as an extension, so ".env" gets the file icon.
    		// Otherwise the last dot decides: report.final.XLSX lowercases to .xlsx and maps to
    		// xls.
    		if(fileName.indexOf('.')>0){
    			ico = fileName.substring(fileName.lastIndexOf('.')).toLowerCase();
    			if(ico.equals(".xls") || ico.equals(".xlsx")){
    				ico = "xls";
    			}
    			else if(ico.equals(".doc") || ico.equals(".docx")){
    				ico = "doc";
    			}
    			else if(ico.equals(".txt")){
    				ico = "txt";
    			}
    			else if(ico.equals(".xml")){
    				ico = "xml";
    			}
    			else if(ico.equals(".gif") || ico.equals(".jpg") || ico.equals(".png") || ico.equals(".ioc")){
    				ico = "pic";
    			}else{
    				ico = "file";
    			}
    		}else{
    			ico = "file";
    		}
			writer.begin("i");
			// The icon class is e_ico- plus the mapped key, for example e_ico-doc.
			writer.attribute("class", "e_ico-" + ico);
			writer.end();
            writer.print(fileName);
        }
        writer.end();
        // 结束input span
        writer.end();

        // 隐藏input
        writer.beginEmpty("input");
        writer.attribute("id", id);
        writer.attribute("name", name);
        writer.attribute("type", "hidden");
        writer.attribute("desc", desc == null ? "" : desc);
        writer.attribute("value", value);

        // 添加附加属性
        this.renderInformalParameters(writer, cycle, new String[]{"type", "id"});

        // 隐藏input
        writer.beginEmpty("input");
        writer.attribute("id", id + "_filename");
        writer.attribute("name", name + "_filename");
        writer.attribute("type", "hidden");
        writer.attribute("desc", desc == null ? "" : desc);
        writer.attribute("value", fileName == null ? "" : fileName);

        StringBuilder script = new StringBuilder();
        // The settings variable is keyed by name, while the window object is keyed by id. When no
        // id is bound, both use name.
        script.append("var simpleUpload_data_" + name + "={");
        if (filePath != null && filePath.trim().length() > 0) {
            // filePath must be relative. A leading slash throws, and so does "./" at any index
            // after 0, which also covers "../". Example: "a/../b" has "./" at index 3 and is
            // rejected.
            if (filePath.startsWith("/") || filePath.indexOf("./") > 0) {
                throw new ApplicationRuntimeException("Param filePath @Upload includes illegal characters", this, null, null);
            } else {
                // split drops trailing empty strings, so "a/b/c/d/e/" counts 5 segments and
                // passes, while "a/b/c/d/e/f" counts 6 and throws.
                if (filePath.split("/").length > 5) {
                	throw new ApplicationRuntimeException("Param filePath @Upload includes too many directories ", this, null, null);
                } else {
                    script.append("filePath:\"" + filePath + "\"");
                }
            }
        } else {
            script.append("filePath:\"\"");
        }

        // 取全局文件大小上限，参数无效或超出时使用该值
        int maxSize = GlobalCfg.getFileMaxSize();
        try {
            // Non-numeric, null, zero, negative and over-limit sizes all become the global
            // maximum. For example, with a maximum of 10, "20" becomes "10" and "5" stays "5".
            int size = Integer.parseInt(fileSize);
            if (size <= 0 || size > maxSize) {
                fileSize = String.valueOf(maxSize);
            }
        } catch (Exception e) {
            fileSize = String.valueOf(maxSize);
        }
        script.append(",fileSize:\"" + fileSize + "\"");

        if (fileDelete) {
            script.append(",fileDelete:\"true\"");
        } else {
            script.append(",fileDelete:\"false\"");
        }

        // Null optional settings are written as empty strings, except fileTypes, which falls back
        // to *.*.
        if (ftpSite != null) {
            script.append(",ftpSite:\"" + ftpSite + "\"");
        } else {
            script.append(",ftpSite:\"\"");
        }

        if (fileTypes != null) {
            script.append(",fileTypes:\"" + fileTypes + "\"");
        } else {
            script.append(",fileTypes:\"*.*\"");
        }

        if (fileTypesDesc != null) {
            script.append(",fileTypesDesc:\"" + fileTypesDesc + "\"");
        } else {
            script.append(",fileTypesDesc:\"\"");
        }

        if (afterAction != null) {
            script.append(",afterAction:\"" + afterAction + "\"");
        } else {
            script.append(",afterAction:\"\"");
        }

        if (this.isNeedSuffix()) {
            script.append(",needSuffix:\"true\"");
        } else {
            script.append(",needSuffix:\"false\"");
        }
        script.append("};\n");

        // The instance is stored on window under the id, which is how the clear link reaches it.
        script.append("window.SimpleUpload_" + id + "=Wade.simpleUpload(\"" + id + "\",simpleUpload_data_" + name + ");\n");
        script.append("window.SimpleUpload_" + id + ".init();");
        // 在ajax请求中 需要在这里添加脚本
        if (isAjax) {
            this.addScriptContent(writer, script.toString());
        } else {
            this.getPage().addScriptBeforeBodyEnd(name + "_simpleUpload", script.toString());
        }
    }
}
