package com.valvalio.web.servlet;

import com.valvalio.web.BasePage;

/** Test page: shows the request parameter v unescaped, as it reached the page. */
public abstract class FilterEchoPage extends BasePage
{
	public String getValue()
	{
		return getContext().getParameter("v", "");
	}
}
