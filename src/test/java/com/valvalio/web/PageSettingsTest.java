package com.valvalio.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.apache.tapestry.ApplicationServlet;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.valvalio.common.config.SystemCfg;
import com.valvalio.test.JettyTestBase;

/** Preload mode and gzipped pages, both switched on by configuration for this test class. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PageSettingsTest extends JettyTestBase
{
	static
	{
		System.setProperty("gzip.page", "true");
		// Set in the static initializer so that it is already in place when the server starts.
		SystemCfg.isPagePreloadOn = true;
	}

	@Test
	public void a_pagesWaitForPreload() throws Exception
	{
		// Until preload has run, every page request answers just 0.
		assertEquals("0", get("/app").body);
		assertEquals("0", get("/app?service=page/Main").body);
		get("/preload");
		// The first /preload request's answer is ignored; the second must report 1, and after that
		// pages render normally.
		assertEquals("1", get("/preload").body);
		String home = get("/app").body;
		assertTrue(home, home.contains("<h1>Login</h1>") && home.contains("action=\"/app\""));
		// After login, links carry a semicolon right after /app.
		assertTrue(login("pre").body.contains("<a href=\"/app;"));
	}

	@Test
	public void b_pageIsGzippedForAClientThatAcceptsIt() throws Exception
	{
		Reply zipped = get("/app", "Accept-Encoding", "gzip");
		assertEquals("gzip", zipped.header("Content-Encoding"));
		assertTrue(zipped.body.contains("<h1>Login</h1>"));
		// A request without Accept-Encoding gets no Content-Encoding header, even with gzip.page
		// on.
		assertEquals(null, get("/app").header("Content-Encoding"));
		// request() unzips a gzipped body, so the ajax JSON can be checked as text.
		Reply ajax = get("/app?service=ajax&page=PageDemo&listener=data&q_n=5", "Accept-Encoding", "gzip");
		assertTrue(ajax.body, ajax.body.contains("\"data\":{\"n\":\"5\"}"));
	}

	@Test
	public void c_pageInAFolderIsFoundAfterADottedName() throws Exception
	{
		assertTrue(get("/app?service=page/a.b.PageDotted").body.contains("dotted page"));
		Reply lost = get("/app?service=page/PageLost");
		assertTrue(lost.body, lost.body.contains("lost page"));
	}

	@Test
	public void d_configuredExceptionPageShowsErrors() throws Exception
	{
		WebAppContext webapp = (WebAppContext) server.getHandler();
		// The servlet is reached through Jetty's holder and its wrapper to get at the Tapestry
		// ApplicationServlet itself.
		ApplicationServlet app = (ApplicationServlet) ((ServletHolder.Wrapper) webapp.getServletHandler().getServlet("app").getServlet()).getWrapped();
		// The running servlet keeps this property for the rest of the class, which is why this
		// test sorts last.
		app.getApplicationSpecification().setProperty("org.apache.tapestry.page-exception", "PageOops");
		Reply reply = get("/app?service=page/PageDemo&listener=nosuch");
		assertTrue(reply.body, reply.body.contains("oops: ") && reply.body.contains("nosuch"));
	}
}
