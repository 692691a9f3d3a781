/*
 * Holds string codes for flow execution mode, flow and step status and results, notification and
 * log mode, and evaluates param. expressions against request data with OGNL.
 */
package com.sylaza.web.pageflow;

import com.valvalio.common.BaseFactory;
import com.valvalio.common.data.IData;

import ognl.Ognl;

import org.apache.log4j.Logger;

public class FlowHelper extends BaseFactory {

	private static final Logger log = Logger.getLogger(FlowHelper.class);

	/* 执行方式 */
	public final static String FLOW_MODE_EXECUTE = "1";
	public final static String FLOW_MODE_DELAY = "2";

	/* 流程实例状态 */
	public final static String FLOW_STATUS_CREATE = "1";
	public final static String FLOW_STATUS_EXECUTE = "2";
	public final static String FLOW_STATUS_COMPLETE = "3";

	/* 流程实例完成结果 */
	public final static String FLOW_RESULT_FAIL = "0";
	public final static String FLOW_RESULT_SUCC = "1";

	/* 流程实例需要通知 */
	public final static String FLOW_NEED_NOTNOTIFY = "0"; // 不通知
	public final static String FLOW_NEED_NOTIFY = "1"; // 需要通知

	/* 步骤执行状态 */
	public final static String STEP_STATUS_EXECUTE = "1";
	public final static String STEP_STATUS_COMPLETE = "2";

	/* 步骤执行结果 */
	public final static String STEP_RESULT_FAIL = "0";
	public final static String STEP_RESULT_SUCC = "1";

	/* 日志记录方式 */
	public final static String FLOW_LOG_MODE_NO = "1";
	public final static String FLOW_LOG_MODE_FLOW = "2";
	public final static String FLOW_LOG_MODE_ALL = "3";
	
	public FlowHelper(){}

	public static String getExpressionValue(IData param, String expression) throws Exception {
		// Only expressions starting with "param." are evaluated: "param.USER_ID" becomes the OGNL
		// expression "USER_ID" with param as root. A non-null result is returned as its toString;
		// any other expression is logged and gives null. expression must not be null.
		if (expression.startsWith("param.")) {
			Object result = Ognl.getValue(expression.substring("param.".length()), param);
			return result == null?null:result.toString();
		}else {
			log.error("expression " + expression +" not support, support expression contains {param.USER_ID; pageData.getParameter('USER_ID'); com.TestBean@test, code example: public String test(PageData pd, IData parma) throws Exception}");
			return null;
		}
	}
}
