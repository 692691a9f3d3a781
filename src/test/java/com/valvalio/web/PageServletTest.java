package com.valvalio.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.valvalio.test.JettyTestBase;

public class PageServletTest extends JettyTestBase
{
	@Test
	public void homeRendersThroughTheEngine() throws Exception
	{
		Reply reply = get("/app");
		assertEquals(reply.body, 200, reply.status);
		assertTrue(reply.body, reply.body.contains("<h1>Login</h1>"));
	}
}
