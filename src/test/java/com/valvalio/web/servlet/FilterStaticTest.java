/*
 * Checks over HTTP the static-resource filters and the redirect servlet, as web.xml registers
 * them. ETagFilter adds a weak release ETag and a cache header, and answers 304 on a match.
 * GzipFilter compresses for gzip clients and keeps the compressed body in memory. GzipHeaderFilter
 * marks .gzjs and .gzcss files as gzip with their script or style type. RedirectServlet maps
 * /page/ paths onto pages, static files and ajax. Bodies are compared as plain text even when sent
 * gzip-encoded, so the get helper hands back the decoded body.
 */
package com.valvalio.web.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.valvalio.test.JettyTestBase;

/** ETagFilter, GzipFilter, GzipHeaderFilter and RedirectServlet as registered in web.xml. */
public class FilterStaticTest extends JettyTestBase
{
	/**
	 * The weak tag carries the release number 1.0.0, the same one the JS variable handler reports
	 * as releaseNumber.
	 */
	private static final String ETAG = "W/\"1.0.0\"";

	@Test
	public void etagFilterSetsReleaseETagAndAnswers304() throws Exception
	{
		Reply reply = get("/FilterTest.css");
		assertEquals(200, reply.status);
		assertEquals(".filterTest { color: red; }\n", reply.body);
		assertEquals(ETAG, reply.header("ETag"));
		// A max-age of 25200 seconds is 7 hours.
		assertEquals("max-age=25200", reply.header("Cache-Control"));
		assertEquals(304, get("/FilterTest.css", "If-None-Match", ETAG).status);
	}

	@Test
	public void gzipFilterCompressesForGzipClients() throws Exception
	{
		Reply reply = get("/FilterTest.js", "Accept-Encoding", "gzip");
		assertEquals(200, reply.status);
		assertEquals("gzip", reply.header("Content-Encoding"));
		assertEquals("var filterTest = \"FilterTest.js\";\n", reply.body);
		assertEquals(ETAG, reply.header("ETag"));
		assertEquals(304, get("/FilterTest.js", "Accept-Encoding", "gzip", "If-None-Match", ETAG).status);
		// The missing file is asked for twice, and the second reply must also be 404, so a miss
		// leaves nothing that a later request would be served.
		for (int i = 0; i < 2; i++)
			assertEquals(404, get("/FilterMissing.js", "Accept-Encoding", "gzip").status);
	}

	@Test
	public void gzipFilterKeepsTheCompressedBodyInMemory() throws Exception
	{
		File file = new File("src/test/webapp/FilterCache.js");
		try
		{
			// After the first gzip request caches "var v = 1;", the file is rewritten. A plain
			// request then sees the new text, while a gzip request still gets the stored body.
			Files.write(file.toPath(), "var v = 1;".getBytes("UTF-8"));
			assertEquals("var v = 1;", get("/FilterCache.js", "Accept-Encoding", "gzip").body);
			Files.write(file.toPath(), "var v = 22;".getBytes("UTF-8"));
			assertEquals("var v = 22;", get("/FilterCache.js").body);
			assertEquals("var v = 1;", get("/FilterCache.js", "Accept-Encoding", "gzip").body);
		}
		finally
		{
			// The file is deleted even when an assertion fails, so a rerun does not start with it
			// on disk.
			file.delete();
		}
	}

	@Test
	public void gzipHeaderFilterMarksPreCompressedFiles() throws Exception
	{
		// The pre-compressed file is sent as it is, with gzip encoding and a JavaScript type, so
		// the decoded body equals its source text.
		Reply js = get("/FilterTest.gzjs");
		assertEquals("gzip", js.header("Content-Encoding"));
		assertTrue(js.header("Content-Type"), js.header("Content-Type").startsWith("text/javascript"));
		assertEquals("var filterGz = 1;\n", js.body);
		Reply css = get("/FilterTest.gzcss");
		assertTrue(css.header("Content-Type"), css.header("Content-Type").startsWith("text/css"));
		assertEquals(".filterGz { color: blue; }\n", css.body);
	}

	@Test
	public void redirectServletForwardsPageStaticAndAjax() throws Exception
	{
		// Without a login the Home page shows the login heading. A doubled page prefix resolves
		// the same way.
		Reply page = get("/page/Home");
		assertTrue(page.body, page.body.contains("<h1>Login</h1>"));
		assertTrue(get("/page/page/Home").body.contains("<h1>Login</h1>"));
		assertEquals("var filterTest = \"FilterTest.js\";\n", get("/page/FilterTest.js").body);
		// The ajax service on a /page/ path answers with the JSON context instead of HTML.
		Reply ajax = get("/page/Home?service=ajax&page=Home");
		assertTrue(ajax.body, ajax.body.startsWith("{\"context\":"));
		// A path three segments deep cannot be mapped, so it is redirected to the exception page
		// with the message code of the redirect error.
		Reply bad = get("/page/a/b/c");
		assertEquals(302, bad.status);
		assertTrue(bad.header("Location"), bad.header("Location").endsWith("/app?service=page/Exception&message=@servlet.redirect.error.msg"));
	}
}
