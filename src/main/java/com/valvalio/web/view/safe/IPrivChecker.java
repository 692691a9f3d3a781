/*
 * Contract for deciding whether a privilege type is granted, given request-style parameter arrays.
 */
package com.valvalio.web.view.safe;

import java.util.Map;

/**
 * privilege checker<br/>
 */
public interface IPrivChecker {
	boolean check(String privType, Map<String, String[]> params);

}
