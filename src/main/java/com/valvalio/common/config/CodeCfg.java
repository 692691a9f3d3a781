package com.valvalio.common.config;

import com.sylaza.web.lang.Lang;

import java.util.Properties;

/**
 * 编码表: classpath /code.properties (UTF-8).
 */
public class CodeCfg {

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
        return value == null ? def : Lang.parse(value, params, def);
    }
}
