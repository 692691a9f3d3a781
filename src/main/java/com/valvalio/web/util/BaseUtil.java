package com.valvalio.web.util;

import com.valvalio.common.config.GlobalCfg;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Web helpers: resource paths, client address, request parameter strings.
 */
public class BaseUtil {

    private BaseUtil() {

    }

    /**
     * Same as combineResourceFilePath(path, false, false).
     */
    public static String combineResourceFilePath(String path) {
        return combineResourceFilePath(path, false, false);
    }

    /**
     * URL of a static resource: an outer path is returned unchanged; a framework path goes under
     * GlobalCfg resource.framework.path, any other under resource.app.path (both default "", i.e.
     * the path as given).
     */
    public static String combineResourceFilePath(String path, boolean frameworkRes, boolean outerRes) {
        if (path == null || outerRes) {
            return path;
        }
        String root = GlobalCfg.getProperty(frameworkRes ? "resource.framework.path" : "resource.app.path", "");
        if (root.length() == 0) {
            return path;
        }
        if (root.endsWith("/")) {
            return path.startsWith("/") ? root + path.substring(1) : root + path;
        }
        return path.startsWith("/") ? root + path : root + "/" + path;
    }

    /**
     * The client's address: X-Forwarded-For (first entry), Proxy-Client-IP, WL-Proxy-Client-IP,
     * else the remote address.
     */
    public static String getClientIP(HttpServletRequest request) {
        String[] headers = { "X-Forwarded-For", "Proxy-Client-IP", "WL-Proxy-Client-IP" };
        for (int i = 0; i < headers.length; i++) {
            String ip = request.getHeader(headers[i]);
            if (ip != null && i == 0) {
                ip = ip.split(",")[0];
            }
            if (ip != null && ip.trim().length() > 0 && !"unknown".equalsIgnoreCase(ip.trim())) {
                return ip.trim();
            }
        }
        return request.getRemoteAddr();
    }

    /**
     * Same as getParameters(params, null).
     */
    public static String getParameters(Object params) {
        return getParameters(params, null);
    }

    /**
     * "&amp;k1=v1&amp;k2=v2" from a map (or the first row of a list), values URL-encoded with the
     * global charset and null as "". keys: comma-separated String or String[]; null means all
     * keys. Never null.
     */
    public static String getParameters(Object params, Object keys) {
        Map<?, ?> row = getRow(params);
        if (row == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Object key : getKeys(row, keys)) {
            Object value = row.get(key);
            sb.append('&').append(key).append('=').append(encode(value == null ? "" : value.toString()));
        }
        return sb.toString();
    }

    /**
     * @return the first cols characters followed by "..." when value is longer, else value
     */
    public static String getPartStr(String value, int cols) {
        if (value != null && cols > 0 && value.length() > cols) {
            return value.substring(0, cols) + "...";
        }
        return value;
    }

    /**
     * Copies the columns entries (comma-separated String or String[]; null means all) that the
     * row source (a map, or the first row of a list) has into a new map. Never null.
     */
    public static Map<String, Object> getSources(Object source, Object columns) {
        Map<String, Object> result = new HashMap<String, Object>();
        Map<?, ?> row = getRow(source);
        if (row != null) {
            for (Object key : getKeys(row, columns)) {
                if (row.containsKey(key)) {
                    result.put(String.valueOf(key), row.get(key));
                }
            }
        }
        return result;
    }

    private static Map<?, ?> getRow(Object source) {
        if (source instanceof List && !((List<?>) source).isEmpty()) {
            source = ((List<?>) source).get(0);
        }
        return source instanceof Map ? (Map<?, ?>) source : null;
    }

    private static List<Object> getKeys(Map<?, ?> row, Object keys) {
        List<Object> list = new ArrayList<Object>();
        if (keys == null) {
            list.addAll(row.keySet());
            return list;
        }
        String[] names = keys instanceof String[] ? (String[]) keys : keys.toString().split(",");
        for (int i = 0; i < names.length; i++) {
            if (names[i] != null && names[i].trim().length() > 0) {
                list.add(names[i].trim());
            }
        }
        return list;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, GlobalCfg.getCharset());
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
