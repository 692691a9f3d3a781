package com.sylaza.web.v5.tapestry.impl;

/**
 * Paging state shown by the v5 NavBar; the same model as the v4 one.
 */
public class PageModel extends com.sylaza.web.v4.tapestry.component.base.PageModel {

	private static final long serialVersionUID = 1L;
}
