package com.valvalio.web.pages;

import com.sylaza.web.lang.Lang;
import com.valvalio.web.BasePage;

import org.apache.tapestry.event.PageEvent;

/**
 * The error page: shows the message parameter (a leading "@" names an i18n code), or else the
 * message of the exception the engine reports.
 */
public abstract class ExceptionPage extends BasePage
{
	public abstract Throwable getException();

	/** The request's listener is not run again here: when it failed, this page shows its error. */
	public void pageBeginRender(PageEvent event)
	{
	}

	public String getMessage()
	{
		String message = getContext().getParameter("message", "");
		if ("".equals(message) && getException() != null)
		{
			return getException().getMessage();
		}
		return message.startsWith("@") ? Lang.get(message.substring(1)) : message;
	}
}
