package com.valvalio.web.pages;

import com.sylaza.web.lang.Lang;
import com.valvalio.web.BasePage;

/**
 * The error page: shows the message parameter; a leading "@" names an i18n code.
 */
public abstract class ExceptionPage extends BasePage
{
	public String getMessage()
	{
		String message = getContext().getParameter("message", "");
		return message.startsWith("@") ? Lang.get(message.substring(1)) : message;
	}
}
