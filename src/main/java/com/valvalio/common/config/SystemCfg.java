package com.valvalio.common.config;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * 系统配置: classpath /system.properties, loaded once into the public fields.
 */
public class SystemCfg {

    private static final String SUBSYS_PREFIX = "subsys.";

    private static final Properties props = TextConfig.load("/system.properties");

    /** page.preload: pages answer "0" until /preload has run */
    public static boolean isPagePreloadOn = Boolean.parseBoolean(props.getProperty("page.preload", "false").trim());

    /** error.stack.level: DEBUG or LOG sends error details to the client */
    public static String errorStackLevel = props.getProperty("error.stack.level", "").trim();

    /** province.code */
    public static String provinceCode = props.getProperty("province.code");

    /** web.resource.path */
    public static String wadeWebResourcePath = props.getProperty("web.resource.path");

    /** web.resource.version */
    public static String wadeWebResourceVersion = props.getProperty("web.resource.version");

    /** page.name.location: dots in a page name map to folders */
    public static boolean isPageNameLocation = Boolean.parseBoolean(props.getProperty("page.name.location", "true").trim());

    private SystemCfg() {

    }

    /**
     * @return subsystem code to value, from the keys subsys.&lt;code&gt;
     */
    public static Map<String, String> getSubsys() {
        Map<String, String> subsys = new TreeMap<String, String>();
        for (String name : props.stringPropertyNames()) {
            if (name.startsWith(SUBSYS_PREFIX)) {
                subsys.put(name.substring(SUBSYS_PREFIX.length()), props.getProperty(name));
            }
        }
        return subsys;
    }
}
