package com.valvalio.common.util;

import com.valvalio.common.data.IVisit;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * File storage back end of the file servlet. One instance serves all requests; the context and
 * the visit belong to the current thread.
 */
public interface IFileAction {

    /**
     * @return the current request's parameters (String, or String[] for several values)
     */
    public Map<String, Object> getContext();

    public void setVisit(IVisit visit);

    public void clearContext();

    public void clearVisit();

    /**
     * Stores a file under filePath.
     *
     * @return the new file id
     */
    public String upload(InputStream in, String ftpSite, String filePath, String fileName, boolean needSuffix)
            throws Exception;

    /**
     * Copies the stored file fileId to the given sites and paths.
     */
    public void copyFile(InputStream in, String fileId, String fileName, boolean needSuffix, String[] dstFtpSites,
            String[] dstFilePaths) throws Exception;

    /**
     * @return the stored file (a temporary copy when fileman.mode is not local)
     */
    public File download(String fileId, boolean needSuffix) throws Exception;

    /**
     * Writes the bytes start..end (inclusive; end -1 = to the end) of a stored file.
     */
    public void downloadBinary(OutputStream out, String fileId, long start, long end) throws Exception;

    /**
     * Deletes the comma-separated ids.
     *
     * @return the ids that could not be deleted
     */
    public List<String> deletes(String fileIds, boolean needSuffix) throws Exception;

    /**
     * @return the file information (key fileName and others), or null for an unknown id
     */
    public Map<String, Object> query(String fileId) throws Exception;

    /**
     * @return the information of each known id of the comma-separated ids, keyed by id
     */
    public Map<String, Object> querys(String fileIds) throws Exception;

    /**
     * @return the upload size limit in bytes
     */
    public long getMaxSize();

    /**
     * @return the size in bytes above which an upload is buffered on disk
     */
    public int getThresholdSize();

    /**
     * @return the folder of the upload buffer files
     */
    public String getTempRepository();
}
