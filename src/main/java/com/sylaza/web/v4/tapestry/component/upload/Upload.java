/*
 * Renders a multi-file upload field as a button, a read-only text box showing how many files are
 * selected, and a hidden input. The hidden input holds the value and carries the upload settings
 * as attributes. The button calls Wade.uploadFile with a selector for that hidden input. When the
 * field is disabled, a script that disables all four elements is written inline for Ajax requests,
 * or otherwise queued on the page inside a Wade ready callback. A filePath that fails the
 * relative-path checks throws during rendering.
 */
package com.sylaza.web.v4.tapestry.component.upload;

import com.valvalio.web.BaseComponent;
import com.sylaza.web.lang.Lang;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * 上传文件控件 Upload
 */
public abstract class Upload extends BaseComponent {

    /** 输出控件name */
    public abstract String getName();

    /** 输出控件描述 */
    public abstract String getDesc();

    /** 输出控件值 **/
    public abstract String getValue();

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
     * 允许上传的文件数目上限
     **/
    public abstract String getFileLimit();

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

    /** 窗口名称 **/
    public abstract String getFrameName();

    /** 上传路径 **/
    public abstract String getUrl();

    /** 上传参数 **/
    public abstract String getUrlParams();

    /** 是否禁止上传文件 **/
    public abstract boolean isDisabled();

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
            // An unbound or empty id falls back to name, and the button, span and visible box ids
            // are all prefixed forms of it.
            id = idBinding.getString();
        }
        if (id == null || "".equals(id)) {
            id = this.getName();
        }

        String name = this.getName();
        String desc = this.getDesc();
        String value = this.getValue();
        String filePath = this.getFilePath();
        String ftpSite = this.getFtpSite();
        boolean fileDelete = this.getFileDelete();
        String fileSize = this.getFileSize();
        String fileLimit = this.getFileLimit();
        String fileTypes = this.getFileTypes();
        String fileTypesDesc = this.getFileTypesDesc();
        String afterAction = this.getAfterAction();
        String frameName = this.getFrameName();
        String url = this.getUrl();
        String urlParams = this.getUrlParams();
        boolean needSuffix = this.isNeedSuffix();

        // 按钮ID
        String btnId = "UPLOAD_BTN_" + id;
        // 按钮区域id
        String spanId = "UPLOAD_SPAN_" + id;
        // 显示input ID
        String uploadId = "UPLOAD_" + id;

        writer.begin("button");
        writer.attribute("type", "button");
        writer.attribute("class", "e_button-right");
        writer.attribute("id", btnId);
        // The selector is # followed by id, which matches the id of the hidden input written
        // below.
        writer.attribute("onclick", "javascript:Wade.uploadFile('#" + id + "')");
        writer.attribute("title", desc == null ? "" : desc);

        writer.begin("i");
        writer.attribute("class", "e_ico-upload");
        writer.end();
        writer.begin("span");
        writer.end();
        // These three end calls close the i, the empty span and then the button, in that order.
        writer.end();

        writer.begin("span");
        writer.attribute("id", spanId);
        writer.attribute("class", "e_input e_input-left");

        writer.begin("span");
        // 可见输入框
        writer.beginEmpty("input");
        writer.attribute("readonly", "readonly");
        writer.attribute("type", "text");
        writer.attribute("id", uploadId);
        writer.attribute("name", "UPLOAD_" + name);

        // 添加附加属性
        this.renderInformalParameters(writer, cycle, new String[]{"type", "name", "id"});
        int count = 0;
        if (value != null && value.trim().length() > 0) {
            // The count is the number of comma-separated entries in value: "a.doc,b.doc" gives 2,
            // and a blank value gives 0. The text shown comes from a localized message built with
            // that count.
            count = value.split(",").length;
        }
        writer.attribute("value", Lang.get("web.v4.tapestry.component.upload.selected-file", new String[]{String.valueOf(count)}));

        // 隐藏输入框input
        writer.beginEmpty("input");
        writer.attribute("type", "hidden");
        writer.attribute("id", id);
        writer.attribute("name", name);
        writer.attribute("desc", desc == null ? "" : desc);

        // A blank value writes no value attribute at all on the hidden input.
        if (value != null && value.trim().length() > 0) {
            writer.attribute("value", value);
        }

        if (filePath != null && filePath.trim().length() > 0) {
            // This is the same relative-path rule as SimpleUpload: a leading slash or "./" after
            // index 0 throws, and more than five segments throws.
            if (filePath.startsWith("/") || filePath.indexOf("./") > 0) {
                throw new ApplicationRuntimeException("Param filePath @Upload includes illegal characters", this, null, null);
            } else {
                if (filePath.split("/").length > 5) {
                    throw new ApplicationRuntimeException("Param filePath @Upload includes too many directories ", this, null, null);
                } else {
                    writer.attribute("filePath", filePath);
                }
            }
        }

        // Optional string settings are written only when non-blank, so the client sees no
        // attribute instead of an empty one. fileSize and fileLimit pass through unchecked here;
        // UploadPage normalizes its own copies of them.
        if (ftpSite != null && ftpSite.trim().length() > 0) {
            writer.attribute("ftpSite", ftpSite);
        }

        if (fileSize != null && fileSize.trim().length() > 0) {
            writer.attribute("fileSize", fileSize);
        }

        if (fileLimit != null && fileLimit.trim().length() > 0) {
            writer.attribute("fileLimit", fileLimit);
        }

        // fileDelete is always written, as either true or false.
        if (fileDelete) {
            writer.attribute("fileDelete", "true");
        } else {
            writer.attribute("fileDelete", "false");
        }

        if (fileTypes != null && fileTypes.trim().length() > 0) {
            writer.attribute("fileTypes", fileTypes);
        }

        if (fileTypesDesc != null && fileTypesDesc.trim().length() > 0) {
            writer.attribute("fileTypesDesc", fileTypesDesc);
        }

        // afterAction is checked with isNotEmpty, so a whitespace-only action is still written,
        // unlike the isNotBlank checks that follow.
        if (StringUtils.isNotEmpty(afterAction)) {
            writer.attribute("afterAction", afterAction);
        }

        if (StringUtils.isNotBlank(frameName)) {
            writer.attribute("frameName", frameName);
        }

        if (StringUtils.isNotBlank(url)) {
            writer.attribute("uploadUrl", url);
        }

        if (StringUtils.isNotBlank(urlParams)) {
            writer.attribute("urlParams", urlParams);
        }

        writer.attribute("needSuffix", needSuffix);

        // 结束内层span
        writer.end();

        // 结束input span
        writer.end();

        // The disabled state is applied by script after rendering. It targets the button, the span
        // wrapper, the visible box and the hidden input by id.
        if (this.isDisabled()) {
            boolean isAjax = this.isAjaxServiceReuqest(cycle);
            StringBuilder script = new StringBuilder();
            script.append("Wade.disabledButton('" + btnId + "', true)\r\n");
            script.append("Wade.disabledButton('" + spanId + "', true)\r\n");
            script.append("Wade.disabledButton('" + uploadId + "', true)\r\n");
            script.append("Wade.disabledButton('" + id + "', true)\r\n");
            // 在ajax请求中 需要在这里添加脚本
            if (isAjax) {
                this.addScriptContent(writer, script.toString());
            } else {
                // On a full page render the calls are wrapped in Wade(function(){...}) and keyed
                // as id plus _init. The Ajax branch writes them without that wrapper.
                this.getPage().addScriptBeforeBodyEnd(id + "_init", "Wade(function(){\r\n" + script.toString() + "});");
            }
        }
    }
}
