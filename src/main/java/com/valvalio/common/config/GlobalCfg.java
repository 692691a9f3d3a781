package com.valvalio.common.config;

import java.util.Properties;

/**
 * 全局配置: classpath /global.properties. A JVM system property of the same name overrides the
 * file value.
 */
public class GlobalCfg {

    private static final String CONFIG_FILE = "/global.properties";

    private static GlobalCfg instance;

    private final Properties props;

    private GlobalCfg() {
        props = TextConfig.load(CONFIG_FILE);
    }

    /**
     * Loads the configuration once and returns it.
     */
    public static synchronized GlobalCfg getInstance() {
        if (instance == null) {
            instance = new GlobalCfg();
        }
        return instance;
    }

    /**
     * Drops the loaded configuration; the next call loads it again.
     */
    public static synchronized void cleanup() {
        instance = null;
    }

    /**
     * @return the value, or null when the key is missing
     */
    public static String getProperty(String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        String value = System.getProperty(name);
        if (value == null) {
            value = getInstance().props.getProperty(name);
        }
        return value;
    }

    /**
     * @return the value, or def when the key is missing
     */
    public static String getProperty(String name, String def) {
        String value = getProperty(name);
        return value == null ? def : value;
    }

    public static String getCharset() {
        return getProperty("charset", "UTF-8");
    }

    public static String getLanguage() {
        return getProperty("language", "zh_CN");
    }

    public static String getReleaseNumber() {
        return ReleaseCfg.getReleaseNumber();
    }

    public static boolean isProduction() {
        return Boolean.parseBoolean(getProperty("productmode", "true").trim());
    }

    public static boolean isOldAjaxJsonData() {
        return Boolean.parseBoolean(getProperty("ajax.json.old", "false").trim());
    }

    public static String getWebResourcePath() {
        return getProperty("web.resource.path", "");
    }

    /**
     * @return the upload size limit in MB; 30 when unset
     */
    public static int getFileMaxSize() {
        return Integer.parseInt(getProperty("file.max.size", "30").trim());
    }

    /**
     * @return the FlowConfig class name, or null
     */
    public static String getFlowConfig() {
        return getProperty("flow.config");
    }

    /**
     * @return the AbstractImpExpAction class name, or null
     */
    public static String getImpExpAction() {
        return getProperty("impexp.action");
    }
}
