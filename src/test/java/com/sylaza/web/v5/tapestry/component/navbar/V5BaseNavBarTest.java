package com.sylaza.web.v5.tapestry.component.navbar;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.valvalio.test.JettyTestBase;

public class V5BaseNavBarTest extends JettyTestBase
{
	@Test
	public void navBarPagesFromTheRequest() throws Exception
	{
		String body = get("/app?service=page/V5BaseLayout&nav_current=3").body;
		assertTrue(body, body.contains("<span class=\"page\">3/5</span>"));
		assertTrue(body, body.contains("<span class=\"info\">45</span>"));
		assertTrue(body, body.contains("<li class=\"link on\" idx=\"1\" title=\"10\" val=\"10\">"));
		assertTrue(body, body.contains("new Wade.NavBar(\"nav\", {disabled:false,currPage:3,pageSize:10,pageCount:5,rowCount:45,part:\"list\",listener:\"query\"});"));
	}
}
