package com.valvalio.common.util;

import com.valvalio.common.BaseException;
import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;
import com.sylaza.web.lang.Lang;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * 常用工具
 */
public class Utility {

    private static final transient Logger log = Logger.getLogger(Utility.class);

    /** input layouts of decodeTimestamp, tried after '/' and 'T' are made '-' and ' ' */
    private static final String[][] DATE_LAYOUTS = {
        { "\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}\\.\\d+", "yyyy-MM-dd HH:mm:ss.S" },
        { "\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}", "yyyy-MM-dd HH:mm:ss" },
        { "\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}", "yyyy-MM-dd HH:mm" },
        { "\\d{4}-\\d{1,2}-\\d{1,2}", "yyyy-MM-dd" },
        { "\\d{4}-\\d{1,2}", "yyyy-MM" },
        { "\\d{14}", "yyyyMMddHHmmss" },
        { "\\d{12}", "yyyyMMddHHmm" },
        { "\\d{8}", "yyyyMMdd" },
        { "\\d{6}", "yyyyMM" },
        { "\\d{4}", "yyyy" },
        { "\\d{1,2}:\\d{1,2}:\\d{1,2}", "HH:mm:ss" },
        { "\\d{1,2}:\\d{1,2}", "HH:mm" } };

    private Utility() {

    }

    /**
     * Throws a BaseException with the message.
     */
    public static void error(String message) {
        throw new BaseException(message);
    }

    /**
     * Throws a BaseException with the text of code ({n} replaced by params), or the code itself
     * when no text is found.
     */
    public static void error(String code, String[] params) {
        String message = Lang.get(code, params);
        throw new BaseException(message == null ? code : message);
    }

    /**
     * Logs the exception and returns.
     */
    public static void error(Throwable t) {
        log.error(t == null ? null : t.getMessage(), t);
    }

    /**
     * @return the innermost cause
     */
    public static Throwable getBottomException(Throwable t) {
        Throwable bottom = t;
        while (bottom != null && bottom.getCause() != null && bottom.getCause() != bottom) {
            bottom = bottom.getCause();
        }
        return bottom;
    }

    /**
     * Logs the stack trace.
     */
    public static void print(Throwable t) {
        error(t);
    }

    /**
     * Parses a date or time text (e.g. 2014-01-02 10:20:30.0, 2014/01/02, 20140102) and formats
     * it with the SimpleDateFormat pattern format.
     *
     * @throws ParseException when the text has no known layout or is not a valid date
     */
    public static String decodeTimestamp(String format, String value) throws Exception {
        return new SimpleDateFormat(format).format(parseDate(value));
    }

    static Date parseDate(String value) throws ParseException {
        String text = value == null ? "" : value.trim().replace('/', '-').replace('T', ' ');
        // A fraction longer than milliseconds (java.sql.Timestamp gives up to 9 digits) is cut.
        text = text.replaceFirst("(:\\d{1,2}\\.\\d{3})\\d+$", "$1");
        for (String[] layout : DATE_LAYOUTS) {
            if (text.matches(layout[0])) {
                SimpleDateFormat sdf = new SimpleDateFormat(layout[1]);
                sdf.setLenient(false);
                Date date = sdf.parse(text, new ParsePosition(0));
                if (date != null) {
                    return date;
                }
                break;
            }
        }
        throw new ParseException("illegal date: " + value, 0);
    }

    /**
     * Joins a base folder and a relative path. A blank base leaves path unchanged; a null path
     * gives null.
     */
    public static String buildFilePath(String base, String path) {
        if (path == null || base == null || base.length() == 0) {
            return path;
        }
        if (base.endsWith("/")) {
            return path.startsWith("/") ? base + path.substring(1) : base + path;
        }
        return path.startsWith("/") ? base + path : base + "/" + path;
    }

    /**
     * Opens a classpath resource (a leading "/" is optional).
     *
     * @throws FileNotFoundException when the resource does not exist
     */
    public static InputStream getClassResourceStream(String path) throws IOException {
        String name = path.startsWith("/") ? path : "/" + path;
        InputStream in = Utility.class.getResourceAsStream(name);
        if (in == null) {
            throw new FileNotFoundException("class resource not found: " + name);
        }
        return in;
    }

    /**
     * Parses "k1=v1&amp;k2=v2" (a leading "?" is dropped; values are URL-decoded with the global
     * charset) into string entries.
     */
    public static IData getURLParams(String query) {
        IData data = new DataMap();
        if (query == null) {
            return data;
        }
        String text = query.startsWith("?") ? query.substring(1) : query;
        String[] pairs = text.split("&");
        for (int i = 0; i < pairs.length; i++) {
            String pair = pairs[i];
            if (pair.length() == 0) {
                continue;
            }
            int idx = pair.indexOf('=');
            String key = idx < 0 ? pair : pair.substring(0, idx);
            String value = idx < 0 ? "" : pair.substring(idx + 1);
            if (key.length() > 0) {
                data.put(key, decode(value));
            }
        }
        return data;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, GlobalCfg.getCharset());
        } catch (UnsupportedEncodingException e) {
            return value;
        } catch (IllegalArgumentException e) {
            return value;
        }
    }

    /**
     * Turns a JSON object text ("{...}") or a "k1=v1&amp;k2=v2" text into data.
     */
    public static IData getDataByStr(String s) throws Exception {
        String text = s == null ? "" : s.trim();
        if (!text.startsWith("{")) {
            return getURLParams(text);
        }
        IData data = new DataMap();
        data.putAll(JSONObject.fromObject(text));
        return data;
    }
}
