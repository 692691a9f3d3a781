package com.valvalio.common.logger;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.util.ClazzUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Base of the access loggers, and the lookup of the logger configured for a class.
 */
public abstract class AbstractLogger implements ILogger {

    private static final String KEY_PREFIX = "logger.";

    private static final Map<String, ILogger> loggers = new HashMap<String, ILogger>();

    /**
     * The logger class is read from GlobalCfg key logger.&lt;class name&gt; (the class or, for
     * enhanced page classes, a superclass), else logger.default. Each logger class is created once.
     *
     * @return the logger, or null when none is configured or it can not be created
     */
    public static ILogger getLogger(Class<?> clazz) {
        String loggerClass = null;
        for (Class<?> c = clazz; c != null && loggerClass == null; c = c.getSuperclass()) {
            loggerClass = GlobalCfg.getProperty(KEY_PREFIX + c.getName());
        }
        if (loggerClass == null) {
            loggerClass = GlobalCfg.getProperty(KEY_PREFIX + "default");
        }
        synchronized (loggers) {
            ILogger logger = loggers.get(loggerClass);
            if (logger == null) {
                logger = (ILogger) ClazzUtil.load(loggerClass, null);
                if (logger != null) {
                    loggers.put(loggerClass, logger);
                }
            }
            return logger;
        }
    }
}
