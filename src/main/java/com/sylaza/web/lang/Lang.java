/*
 * Loads message text for the configured language from up to three property files at class
 * initialization, and resolves keys with {n} placeholder substitution. The files i18n.<lang>,
 * i18n-v4.<lang> and i18n-v5.<lang> are merged in that order, so a key in a later file replaces
 * the same key from an earlier one. The get methods look in this merged map first and fall back to
 * CodeCfg only when the local result is null or blank.
 */
package com.sylaza.web.lang;

import com.valvalio.common.config.CodeCfg;
import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.config.TextConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class Lang {

    private static final transient Logger log = Logger.getLogger(Lang.class);
    
    private static final transient Pattern PARAM_PATTERN = Pattern.compile("\\{([\\d]+)\\}");

    private static final transient String I18N_CONFIG_PATH = "/com/sylaza/web/i18n/";

    private static Map<String, String> data = new HashMap<String, String>();

    static {
        String language = GlobalCfg.getLanguage();
        String file = "i18n." + language;
        String fileV4 = "i18n-v4." + language;
        String fileV5 = "i18n-v5." + language;

        // One try covers all three loads, so an exception in an earlier load skips the later ones
        // and leaves data holding only what was merged before the failure.
        try {
            Map<String, String> map = TextConfig.getProperties(Lang.class.getResourceAsStream(I18N_CONFIG_PATH + file));
            if (map != null && map.size() > 0) {
                data.putAll(map);
            }
            map = TextConfig.getProperties(Lang.class
                    .getResourceAsStream(I18N_CONFIG_PATH + fileV4));

            if (map != null && map.size() > 0) {
                data.putAll(map);
            }
            map = TextConfig.getProperties(Lang.class
                    .getResourceAsStream(I18N_CONFIG_PATH + fileV5));

            if (map != null && map.size() > 0) {
                data.putAll(map);
            }
        } catch (Exception e) {
            log.error("can not load web i18n config file", e);
        }
    }

    private Lang() {

    }

    /**
     * 获取相应的国际化key的中文值，如果没有，返回key本身
     * 
     * @param code
     * @return
     */
    public static String getProperty(String code) {
        return getProperty(code, code);
    }

    /**
     * 获取相应的国际化key的中文值，如果没有，返回默认值
     * 
     * @param code
     * @param defval
     * @return
     */
    public static String getProperty(String code, String defval) {
        // A found value is trimmed and then parsed with no parameters, so every placeholder
        // becomes empty: "Hi {0}!" gives "Hi !". A missing key sends defval through the same
        // parse, and a null defval comes back as null.
        String value = data.get(code);
        if (value == null) {
            value = defval;
        } else {
            value = value.trim();
        }

        return parse(value, null, value);
    }

	/**
	 * 获取相应的国际化key的中文值，并且替换参数，如果没有，返回默认值
	 * 
	 * @param code
	 * @param param
	 * @param defval
	 * @return
	 */
    public static String getProperty(String code, String[] param, String defval) {
        // Unlike the two-argument form, the stored value is not trimmed, and an empty stored value
        // counts as missing.
        String value = data.get(code);
        if (null != value && value.length() != 0)
            return parse(value, param, defval);
        else
            return defval;
    }

	/**
	 * parse messsage
	 * 对带有{0} {1} 样式的字段进行转义
	 * 
	 * @param message
	 * @param param
	 * @param defval
	 * @return
	 */
    public static String parse(String message, String[] param, String defval) {
        if (null == message || "".equals(message.trim())) {
            return defval;
        }

        // appendReplacement copies the text before each match and then the replacement, and
        // quoteReplacement keeps $ and \ in a parameter literal. With "Step {0} of {1}" and param
        // {"2"}, {1} is past the end of the array, so the result is "Step 2 of ". A placeholder
        // with more digits than an int holds makes parseInt throw NumberFormatException.
        Matcher m = PARAM_PATTERN.matcher(message);
        StringBuffer sb = new StringBuffer();
        int idx = -1;
        while (m.find()) {
            idx = Integer.parseInt(m.group(1));

            String paramVal = (param == null || idx <= -1 || idx >= param.length) ? ""
                    : param[idx];
            m.appendReplacement(sb, Matcher.quoteReplacement(paramVal));
        }
        m.appendTail(sb);

        return sb.toString();
    }
    
    /**
     * 获取相应的国际化key的的中文值，先搜索当前properties文件，如果没有找到，再搜索code.properties文件
     * 
     * @param code
     * @return
     */
    public static String get(String code) {
        return get(code, null, null);
    }
    
    /**
     * 获取相应的国际化key的的中文值，先搜索当前properties文件，如果没有找到，再搜索code.properties文件
     * 如果code.properties文件中也没有找到，则返回默认值
     * 
     * @param code
     * @param defval
     * @return
     */
    public static String get(String code, String defval) {
        return get(code, null, defval);
    }
    
    /**
     * 获取相应的国际化key的的中文值，并且替换参数{0} {1},先搜索当前properties文件，如果没有找到，再搜索code.properties文件
     * 
     * @param code
     * @param param
     * @return
     */
    public static String get(String code, String[] param) {
        return get(code, param, null);
    }
    
    /**
     * 获取相应的国际化key的的中文值，并且替换参数{0} {1},先搜索当前properties文件，如果没有找到，再搜索code.properties文件
     * 如果code.properties文件中也没有找到，则返回默认值
     * 
     * @param code
     * @param param
     * @param defval
     * @return
     */
    public static String get(String code, String[] param, String defval) {
    	// CodeCfg is consulted only when this result is blank, so a missing key with a non-blank
    	// defval returns defval at once; only with a null or blank defval does the key go on to
    	// CodeCfg.
    	String value = getProperty(code, param, defval);
    	if(value == null || "".equals(value.trim())) {
    		value = CodeCfg.getProperty(code, param, defval);
    	}
    	return value;
    }
}
