package com.valvalio.common.config;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 编码表: classpath /code.properties (UTF-8).
 */
public class CodeCfg {

    private static final Pattern PARAM_PATTERN = Pattern.compile("\\{(\\d+)\\}");

    private static CodeCfg instance;

    private final Properties props;

    private CodeCfg() {
        props = TextConfig.load("/code.properties");
    }

    public static synchronized CodeCfg getInstance() {
        if (instance == null) {
            instance = new CodeCfg();
        }
        return instance;
    }

    /**
     * Looks up code and replaces {n} with params[n] ("" when there is no such param).
     *
     * @return the text, or def when the code is missing
     */
    public static String getProperty(String code, String[] params, String def) {
        String value = code == null ? null : getInstance().props.getProperty(code);
        if (value == null) {
            return def;
        }
        Matcher m = PARAM_PATTERN.matcher(value);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            int idx = Integer.parseInt(m.group(1));
            String param = (params == null || idx >= params.length || params[idx] == null) ? "" : params[idx];
            m.appendReplacement(sb, Matcher.quoteReplacement(param));
        }
        m.appendTail(sb);
        return sb.toString();
    }
}
