package com.valvalio.common.file;

import com.valvalio.common.config.GlobalCfg;

import java.io.OutputStream;
import java.net.URLConnection;
import java.net.URLEncoder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Prepares the response of a file transfer and returns the stream to write the file to.
 */
public class FileMan {

    private FileMan() {

    }

    /**
     * An attachment download.
     *
     * @param encodedName the file name, already URL-encoded with the configured charset
     */
    public static OutputStream getOutputStreamByImpExp(HttpServletRequest request, HttpServletResponse response,
            String encodedName) throws Exception {
        String name = encodedName.replace("+", "%20");
        response.setContentType("application/octet-stream");
        response.setHeader("Content-Disposition", "attachment; filename=\"" + name + "\"; filename*="
                + GlobalCfg.getCharset() + "''" + name);
        return response.getOutputStream();
    }

    /**
     * An attachment download under the plain file name.
     */
    public static OutputStream getOutputStreamByDown(HttpServletRequest request, HttpServletResponse response,
            String fileName) throws Exception {
        return getOutputStreamByImpExp(request, response, URLEncoder.encode(fileName, GlobalCfg.getCharset()));
    }

    /**
     * A download of a byte range.
     *
     * @param length end - start of the range (negative when it runs to the end); not sent as
     *            Content-Length, which a range past the end of the file would make wrong
     */
    public static OutputStream getOutputStreamByBytes(HttpServletResponse response, String realName, String length)
            throws Exception {
        return getOutputStreamByDown(null, response, realName);
    }

    /**
     * An inline display, with the content type of the file extension fileType.
     */
    public static OutputStream show(HttpServletResponse response, String fileType) throws Exception {
        String type = URLConnection.getFileNameMap().getContentTypeFor("file." + fileType.toLowerCase());
        response.setContentType(type == null ? "application/octet-stream" : type);
        response.setHeader("Content-Disposition", "inline");
        return response.getOutputStream();
    }
}
