package com.valvalio.common.config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * 读取文本配置: key=value lines in UTF-8.
 */
public class TextConfig {

    private static final transient Logger log = Logger.getLogger(TextConfig.class);

    private static final String CHARSET = "UTF-8";

    private TextConfig() {

    }

    /**
     * Reads properties text (UTF-8) into a map. A null stream gives an empty map. The stream is
     * closed.
     */
    public static Map<String, String> getProperties(InputStream in) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        if (in == null) {
            return map;
        }
        Properties props = new Properties();
        try {
            props.load(new InputStreamReader(in, CHARSET));
        } finally {
            in.close();
        }
        for (String key : props.stringPropertyNames()) {
            map.put(key, props.getProperty(key));
        }
        return map;
    }

    /**
     * Loads a classpath properties file (UTF-8). A missing or unreadable file gives an empty
     * Properties.
     */
    static Properties load(String resource) {
        Properties props = new Properties();
        InputStream in = TextConfig.class.getResourceAsStream(resource);
        if (in == null) {
            log.warn("config file " + resource + " not found");
            return props;
        }
        try {
            props.load(new InputStreamReader(in, CHARSET));
        } catch (IOException e) {
            log.error("can not load config file " + resource, e);
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                // do nothing
            }
        }
        return props;
    }
}
