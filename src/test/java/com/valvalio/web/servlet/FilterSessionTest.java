package com.valvalio.web.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;
import org.junit.Test;

import com.valvalio.test.JettyTestBase;

/** SessionVerifyFilter with the mappings of FilterSessionWeb.xml. */
public class FilterSessionTest extends JettyTestBase
{
	@BeforeClass
	public static void mapSessionFilter() throws Exception
	{
		WebAppContext webapp = (WebAppContext) server.getHandler();
		webapp.stop();
		webapp.addOverrideDescriptor("src/test/resources/FilterSessionWeb.xml");
		webapp.start();
	}

	/** The refusal redirects to location, and following it shows a reply containing shown. */
	private static void assertRefused(String path, String location, String shown) throws Exception
	{
		Reply reply = get(path);
		assertEquals(path, 302, reply.status);
		assertTrue(reply.header("Location"), reply.header("Location").endsWith(location));
		Reply landed = get(reply.header("Location").substring(base.length()));
		assertTrue(path + ": " + landed.body, landed.body.contains(shown));
	}

	@Test
	public void withoutLoginProtectedTargetsAreRefused() throws Exception
	{
		String error = "<h1>Error</h1>";
		assertRefused("/app?service=page/Main", "/?service=page/Exception", error);
		assertRefused("/page/Main", "/?service=page/Exception", error);
		assertRefused("/handler?clazz=FilterNone&method=x",
				"/handler?clazz=com.valvalio.web.BaseHttpHandlerException&method=Exception", "\"x_resultcode\":\"-1\"");
		assertRefused("/impexp", "/?service=page/Exception", error);
		Reply ajax = get("/app?service=ajax&page=Main&callback=cb");
		assertTrue(ajax.body, ajax.body.startsWith("cb({\"context\":{\"x_resultcode\":\"-1\",\"x_resultinfo\":\"Login Timeout\""));
	}

	@Test
	public void exemptPagesAndHandlersPass() throws Exception
	{
		assertTrue(get("/app").body.contains("<h1>Login</h1>"));
		assertTrue(get("/app?service=page/Exception&message=x").body.contains("<h1>Error</h1>"));
		assertTrue(get("/handler?clazz=com.valvalio.web.BaseHttpHandlerJSVariable&method=init").body.startsWith("var releaseNumber="));
	}

	@Test
	public void afterLoginEverythingPasses() throws Exception
	{
		Reply login = login("filterUser");
		assertTrue(login.body, login.body.contains("User: filterUser"));
		assertTrue(get("/app?service=page/Main").body.contains("User: filterUser"));
		assertTrue(get("/page/Main").body.contains("User: filterUser"));
		Reply handler = get("/handler?clazz=FilterNone&method=x");
		assertTrue(handler.status + handler.body, handler.status != 302);
		assertTrue(get("/impexp").status != 302);
	}
}
