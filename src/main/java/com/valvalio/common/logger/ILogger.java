package com.valvalio.common.logger;

/**
 * 访问日志
 */
public interface ILogger {

    /**
     * @param logEntity the page or handler
     * @param subkey name of what was called, e.g. "&lt;class&gt;:&lt;method&gt;"
     * @param timeStart start time in ms
     * @param consumeTime duration in ms
     * @param logs extra text, may be null
     */
    void log(Object logEntity, String subkey, long timeStart, long consumeTime, String logs);
}
