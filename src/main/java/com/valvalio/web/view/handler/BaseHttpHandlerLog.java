/*
 * Implements ILogger with a log method that ignores every argument, so nothing is recorded.
 */
package com.valvalio.web.view.handler;

import com.valvalio.common.logger.ILogger;

/**
 * 对页面的访问日志
 * 
 */
public class BaseHttpHandlerLog implements ILogger {

	@Override
	public void log(Object logEntity, String subkey, long timeStart, long consumeTime, String logs) {

	}

}
