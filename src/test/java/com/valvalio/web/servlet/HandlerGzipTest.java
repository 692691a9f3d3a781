/*
 * With gzip.handler set, handler replies are gzip-compressed when the client accepts gzip, and
 * keep their content type; this includes the error text of a type 1 handler. The same request
 * without Accept-Encoding comes back uncompressed.
 */
package com.valvalio.web.servlet;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.valvalio.test.JettyTestBase;

public class HandlerGzipTest extends JettyTestBase
{
	static
	{
		// The property is set in a static initializer, so it is in place when the class loads,
		// ahead of any of its tests.
		System.setProperty("gzip.handler", "true");
	}

	@Test
	public void gzipBodyWhenAccepted() throws Exception
	{
		// Reuses the path helper and the Echo handler of HandlerServletTest.
		String path = HandlerServletTest.h(HandlerServletTest.Echo.class, "echo") + "&name=x";
		Reply reply = get(path, "Accept-Encoding", "gzip");
		assertEquals("gzip", reply.header("Content-Encoding"));
		assertEquals("{\"context\":{},\"data\":{\"name\":\"x\"}}", reply.body);
		assertEquals("TEXT/PLAIN;CHARSET=UTF-8", reply.header("Content-Type").replace(" ", "").toUpperCase());
		reply = get(HandlerServletTest.h(HandlerServletTest.Text.class, "fail"), "Accept-Encoding", "gzip");
		assertEquals("text failed", reply.body);
		assertEquals(null, get(path).header("Content-Encoding"));
	}
}
