/*
 * Holds one cached response body together with what a filter needs to serve it again: content
 * type, byte length, ETag and last-modified time. The four-argument constructor sends the data and
 * type through their setters, so the length is taken from the array and any charset suffix is cut
 * from the type; the etag and time are stored as given.
 */
package com.valvalio.web.servlet.gzip;

import java.io.Serializable;

/**
 * Gzip内容
 */
public class GzipEntry implements Serializable {

    private static final long serialVersionUID = -4603482669535330547L;

    /** 内容 */
    private byte[] byteData = null;

    /** 长度 */
    private int contentLength = 0;

    /** 内容类型 */
    private String contentType = null;

    /** 资源最后更新时间 */
    private long lastModified;

    /** ETAG，通过判断版本号，使浏览器利用缓存机制 */
    private String etag;

    public GzipEntry() {
    }

    /**
     * 
     * @param byteData
     * @param contentType
     * @param etag
     * @param lastModified
     */
    public GzipEntry(byte[] byteData, String contentType, String etag, long lastModified) {
        setByteData(byteData);
        setContentType(contentType);
        this.etag = etag;
        this.lastModified = lastModified;
    }

    /**
     * 取文件长度
     * 
     * @return
     */
    public int getContentLength() {
        return contentLength;
    }

    /**
     * 设置文件长度
     * 
     * @param val
     */
    public void setContentLength(int val) {
        this.contentLength = val;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String val) {
        // A null or empty value is ignored, so the previous type stays (null on a new entry).
        if (val == null || "".equals(val)) {
            return;
        }
        // Drops everything from ";charset" on, e.g. "text/css;charset=UTF-8" becomes "text/css"; a
        // form with a space after the semicolon does not match and is kept whole.
        int index = val.indexOf(";charset");
        if (index > -1) {
            val = val.substring(0, index);
        }
        this.contentType = val;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long val) {
        this.lastModified = val;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String val) {
        this.etag = val;
    }

    public byte[] getByteData() {
        return byteData;
    }

    public void setByteData(byte[] byteData) {
        this.byteData = byteData;
        // The length follows the array only when it is non-null; passing null keeps the old
        // length.
        if (this.byteData != null) {
            contentLength = this.byteData.length;
        }
    }
}
