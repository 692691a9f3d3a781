package com.valvalio.common.config;

import java.io.BufferedReader;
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
     * Parses key=value lines (UTF-8). Blank lines and lines starting with '#' are skipped; keys
     * and values are trimmed. A null stream gives an empty map. The stream is closed.
     */
    public static Map<String, String> getProperties(InputStream in) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        if (in == null) {
            return map;
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, CHARSET));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.length() > 0 && line.charAt(0) == '\uFEFF') {
                    line = line.substring(1);
                }
                line = line.trim();
                int idx = line.indexOf('=');
                if (line.length() == 0 || line.startsWith("#") || idx <= 0) {
                    continue;
                }
                map.put(line.substring(0, idx).trim(), line.substring(idx + 1).trim());
            }
        } finally {
            reader.close();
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
