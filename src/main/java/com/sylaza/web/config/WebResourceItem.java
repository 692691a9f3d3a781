package com.sylaza.web.config;

/**
 * One item of web-resource.xml: a script or stylesheet, by path or inline content.
 */
public class WebResourceItem {

    /** "javascript" or "stylesheet" */
    private String type;

    /** null or "v5" for the v5 Head */
    private String forVersion;

    private String path;

    private String content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFor() {
        return forVersion;
    }

    public void setFor(String forVersion) {
        this.forVersion = forVersion;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
