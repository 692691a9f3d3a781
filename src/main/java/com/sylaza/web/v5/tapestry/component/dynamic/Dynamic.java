/*
 * Base dynamic component whose template defaults to an empty string.
 */
package com.sylaza.web.v5.tapestry.component.dynamic;

/**
 * 描述：static页面拼装 <br/>
 */
public abstract class Dynamic extends DynamicComponent {
	protected String getTemplate() {
		return "";
	}
}
