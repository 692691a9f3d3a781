package com.valvalio.common.logger;

import com.valvalio.common.config.GlobalCfg;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Base of the access loggers, and the lookup of the logger configured for a class.
 */
public abstract class AbstractLogger implements ILogger {

    private static final transient Logger log = Logger.getLogger(AbstractLogger.class);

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
        if (loggerClass == null || loggerClass.trim().length() == 0) {
            return null;
        }
        loggerClass = loggerClass.trim();
        synchronized (loggers) {
            ILogger logger = loggers.get(loggerClass);
            if (logger == null) {
                try {
                    logger = (ILogger) Class.forName(loggerClass).newInstance();
                    loggers.put(loggerClass, logger);
                } catch (Exception e) {
                    log.error("can not create logger " + loggerClass, e);
                }
            }
            return logger;
        }
    }
}
