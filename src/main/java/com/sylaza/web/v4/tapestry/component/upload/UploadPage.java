/*
 * Reads upload settings from request parameters, normalizes several of them, and stores the result
 * as one data map through setInfo. fileSize is clamped to the global limit, and fileLimit defaults
 * to 30 when it is not an integer. fileDelete defaults to true unless it is exactly true or false,
 * and blank file types default to all files.
 */
package com.sylaza.web.v4.tapestry.component.upload;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.web.BasePage;

import org.apache.tapestry.IRequestCycle;

public abstract class UploadPage extends BasePage {
    /** 设置上传数据 **/
    public abstract void setInfo(IData info);

    public void initialUpload(IRequestCycle cycle) throws Exception {

        // Every parameter has a default when absent, so nothing below is null. fileDelete defaults
        // to true, needSuffix to false, and the rest to empty strings.
        String uploadField = getContext().getParameter("uploadField", "");
        String ftpSite = getContext().getParameter("ftpSite", "");
        String fileData = getContext().getParameter("fileData", "");
        String filePath = getContext().getParameter("filePath", "");
        String fileSize = getContext().getParameter("fileSize", "");
        String fileLimit = getContext().getParameter("fileLimit", "");
        String fileDelete = getContext().getParameter("fileDelete", "true");
        String fileTypes = getContext().getParameter("fileTypes", "");
        String fileTypesDesc = getContext().getParameter("fileTypesDesc", "");
        String afterAction = getContext().getParameter("afterAction", "");
        String needSuffix = getContext().getParameter("needSuffix", "false");

        // 取全局文件大小上限，参数无效或超出时使用该值
        int maxSize = GlobalCfg.getFileMaxSize();
        try {
            // Example with a global limit of 100: "0", "150" and "abc" all become "100".
            int size = Integer.parseInt(fileSize);
            if (size <= 0 || size > maxSize) {
                fileSize = String.valueOf(maxSize);
            }
        } catch (Exception e) {
            fileSize = String.valueOf(maxSize);
        }

        try {
            // The value is parsed only as a test, so the original text is kept, including zero or
            // negative numbers.
            Integer.parseInt(fileLimit);
        } catch (Exception e) {
            fileLimit = "30";
        }

        // The comparison is case-sensitive, so "TRUE" is replaced by "true".
        if (!fileDelete.equals("true") && !fileDelete.equals("false")) {
            fileDelete = "true";
        }

        // Only an exactly empty string triggers these defaults; whitespace-only values are kept.
        fileTypes = "".equals(fileTypes) ? "*.*" : fileTypes;
        fileTypesDesc = "".equals(fileTypesDesc) ? "All Files" : fileTypesDesc;

        IData info = new DataMap();
        info.put("uploadField", uploadField);
        info.put("fileData", fileData);
        info.put("filePath", filePath);
        info.put("ftpSite", ftpSite);
        info.put("fileSize", fileSize);
        info.put("fileDelete", fileDelete);
        info.put("fileLimit", fileLimit);
        info.put("fileTypes", fileTypes);
        info.put("fileTypesDesc", fileTypesDesc);
        info.put("afterAction", afterAction);
        // needSuffix is stored exactly as received, and uploadField, fileData, filePath, ftpSite
        // and afterAction are also stored unchanged.
        info.put("needSuffix", needSuffix);

        // The map is handed over in a single call, after every value has been normalized.
        this.setInfo(info);
    }
}
