/*
 * Drives the application servlet over HTTP against test pages, mostly PageDemo, whose output the
 * tests search for name=value; pairs. The tests cover the Referer check on posts, login and
 * logout, the exception page, page lookup by dotted name, listener dispatch, context and view
 * helpers, queued resources, the privilege checker, ETag caching and ajax answers. JettyTestBase
 * clears the session cookie before each test, so only tests that call login have a session.
 */
package com.valvalio.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

import com.valvalio.test.JettyTestBase;
import com.valvalio.web.view.page.AbstractPage;

public class PageServletTest extends JettyTestBase
{
	private static final String DEMO = "/app?service=page/PageDemo";

	@Test
	public void homeRendersAndForeignPostIsRefused() throws Exception
	{
		Reply reply = get("/app");
		assertEquals(200, reply.status);
		assertTrue(reply.body, reply.body.contains("<h1>Login</h1>"));
		// A post with no Referer, with another host, or with a host name that merely begins with
		// the same digits gets 403; only the server's own base URL passes.
		assertEquals(403, post("/app", "service=home").status);
		assertEquals(403, post("/app", "service=home", "Referer", "http://elsewhere.example/x").status);
		assertEquals(403, post("/app", "service=home", "Referer", "http://127.0.0.1.example/app").status);
		assertEquals(200, post("/app", "service=home", "Referer", base + "/app").status);
	}

	@Test
	public void loginAndLogoutListenersSwitchPages() throws Exception
	{
		Reply main = login("bob");
		assertTrue(main.body, main.body.contains("<h1>Main</h1>") && main.body.contains("User: bob"));
		// The direct link on Main returns to the Login page, and afterwards Main shows an empty
		// user.
		Reply out = get("/app?service=direct/0/Main/$DirectLink");
		assertTrue(out.body, out.body.contains("<h1>Login</h1>"));
		assertTrue(get("/app?service=page/Main").body.contains("User: </p>"));
	}

	@Test
	public void exceptionPageShowsTheMessage() throws Exception
	{
		assertTrue(get("/app?service=page/Exception&message=plain+text").body.contains("<p class=\"message\">plain text</p>"));
		// A message starting with @ is not printed as written but replaced by a text that the page
		// writes as character references.
		assertTrue(get("/app?service=page/Exception&message=@undefined-10000").body.contains(">&#26410;&#23450;&#20041;&#30340;&#38169;&#35823;</p>"));
	}

	@Test
	public void failingListenerShowsTheExceptionPage() throws Exception
	{
		// An unknown listener name still gets status 200, with the Error page naming the listener.
		Reply reply = get(DEMO + "&listener=nosuch");
		assertEquals(200, reply.status);
		assertTrue(reply.body, reply.body.contains("<h1>Error</h1>") && reply.body.contains("nosuch"));
	}

	@Test
	public void dottedPageNameIsFoundInFoldersAndMisspeltIsNot() throws Exception
	{
		// The misspelt name must give an error naming it instead of falling back to the dotted
		// page.
		assertTrue(get("/app?service=page/a.b.PageDotted").body.contains("dotted page"));
		Reply missing = get("/app?service=page/a.b.PageDoted");
		assertTrue(missing.body, missing.body.contains("PageDoted") && !missing.body.contains("dotted page"));
	}

	@Test
	public void listenerFromParameterRunsBeforeRender() throws Exception
	{
		assertTrue(get(DEMO).body.contains("note=none;"));
		assertTrue(get(DEMO + "&listener=show").body.contains("note=listener ran;"));
	}

	@Test
	public void contextAndViewHelpers() throws Exception
	{
		String body = get(DEMO + "&a=x&q_n=7&pagin=p&p_current=3&p_pagesize=10",
				"X-Forwarded-For", "10.1.2.3, 10.0.0.1", "Client-Mac", "00-11").body;
		for (String expected : new String[] { "param=x;", "group=7;", "pagin=3/10/20;", "label=&#26410;&#23450;",
				"safe=&lt;b&gt;;", "url=a+b%26c;", "date=2014/01/02 123;", "dec=1,234.50;", "tr=two;",
				"ip=10.1.2.3;", "mac=00-11;", "uid=true,false,true;" })
		{
			assertTrue(expected + " in " + body, body.contains(expected));
		}
		// Without the a parameter the helper falls back to its default, def.
		assertTrue(get(DEMO).body.contains("param=def;"));
	}

	@Test
	public void translateSkipsRowsWithoutTheField() throws Exception
	{
		String body = get(DEMO).body;
		assertTrue(body, body.contains("code=three;"));
	}

	@Test
	public void pageErrorIsLoggedOutsideDebug() throws Exception
	{
		StringWriter out = new StringWriter();
		WriterAppender appender = new WriterAppender(new SimpleLayout(), out);
		Logger.getLogger(AbstractPage.class).addAppender(appender);
		// The page is created directly, outside any request, with setNote stubbed; the captured
		// log line must start with the ERROR level and the message.
		new PageDemo() { public void setNote(String note) {} }.error("page failed");
		Logger.getLogger(AbstractPage.class).removeAppender(appender);
		assertTrue(out.toString(), out.toString().startsWith("ERROR - page failed"));
	}

	@Test
	public void protectedPageContextFollowsEachRequest() throws Exception
	{
		// Two requests to the same page: the second, without a, must not still show x from the
		// first.
		assertTrue(get("/app?service=page/PageProtected&a=x").body.contains("a=x;"));
		String body = get("/app?service=page/PageProtected").body;
		assertTrue(body, body.contains("a=def;"));
	}

	@Test
	public void queuedResourcesAndScriptsComeOutOnceInPlace() throws Exception
	{
		String body = get(DEMO + "&listener=queue").body;
		// begin points just past the body start tag, where the queued a.js must be the very first
		// output.
		int begin = body.indexOf("<body class=\"demo\">") + "<body class=\"demo\">".length();
		assertTrue(body, body.startsWith("<script type=\"text/javascript\" src=\"/js/a.js\"></script>", begin));
		// An equal first and last index means that a.js, queued twice, is written once.
		assertEquals(body.indexOf("/js/a.js"), body.lastIndexOf("/js/a.js"));
		int script = body.indexOf("var begin=1;");
		assertTrue(body, script > begin && script < body.indexOf("note="));
		int uid = body.indexOf("uid=");
		int end = body.indexOf("</body>");
		// The body-end stylesheet and script are placed after the uid= output and before the
		// closing body tag.
		assertTrue(body, body.indexOf("href=\"/css/b.css\"") > uid && body.indexOf("var end=1;") > uid && body.indexOf("var end=1;") < end);
		assertTrue(body, !body.contains("var end=2;") && !body.contains("src=\" \""));
		// Queued resources do not carry over to a request that did not run queue.
		assertTrue(get(DEMO).body.indexOf("a.js") < 0);
	}

	@Test
	public void privCheckerRefusesOrAccepts() throws Exception
	{
		assertTrue(get(DEMO).body.contains("note=none;"));
		// deny=1 makes Checker refuse, and the refusal shows as the Error page.
		Reply refused = get(DEMO + "&deny=1");
		assertTrue(refused.body, refused.body.contains("<h1>Error</h1>") && refused.body.contains("page privilege check failed"));
	}

	@Test
	public void cachedPageAnswersNotModifiedOnMatchingEtag() throws Exception
	{
		Reply first = get("/app?service=page/PageCached");
		// The ETag is a weak tag; a matching If-None-Match gets 304, a different one gets the full
		// page.
		assertEquals("W/\"1.0.0\"", first.header("Etag"));
		assertTrue(first.body.contains("cached page"));
		Reply second = get("/app?service=page/PageCached", "If-None-Match", "W/\"1.0.0\"");
		assertEquals(304, second.status);
		assertEquals(200, get("/app?service=page/PageCached", "If-None-Match", "W/\"0.9\"").status);
	}

	@Test
	public void setAjaxAnswersThroughTheAjaxService() throws Exception
	{
		// The value the listener passes to setAjax comes back as the data member of the JSON
		// reply.
		String body = get("/app?service=ajax&page=PageDemo&listener=data&q_n=5").body;
		assertTrue(body, body.contains("\"data\":{\"n\":\"5\"}"));
	}
}
