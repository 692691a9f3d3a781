package com.valvalio.web.pages;

import com.valvalio.web.BasePage;

import org.apache.tapestry.IRequestCycle;

/**
 * The login page: the user id entered is kept on the visit, then the main page is shown.
 */
public abstract class Home extends BasePage
{
	public abstract String getUserId();

	public void login(IRequestCycle cycle) throws Exception
	{
		// the session is made before the response is committed, so its cookie reaches the client
		getSession(true);
		getVisit().put("login_userId", getUserId());
		super.login(cycle);
	}
}
