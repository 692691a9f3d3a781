package com.valvalio.common.util;

import org.apache.log4j.Logger;

/**
 * 类加载工具
 */
public class ClazzUtil {

    private static final transient Logger log = Logger.getLogger(ClazzUtil.class);

    private ClazzUtil() {

    }

    /**
     * Creates className with its no-arg constructor.
     *
     * @return the new object, or defaultInstance when the name is blank or creation fails
     */
    public static Object load(String className, Object defaultInstance) {
        if (className == null || className.trim().length() == 0) {
            return defaultInstance;
        }
        try {
            return Class.forName(className.trim()).newInstance();
        } catch (Exception e) {
            log.error("can not create " + className + ", using the default", e);
            return defaultInstance;
        }
    }
}
