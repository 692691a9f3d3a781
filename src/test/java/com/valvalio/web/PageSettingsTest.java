package com.valvalio.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		SystemCfg.isPagePreloadOn = true;
	}

	@Test
	public void a_pagesWaitForPreload() throws Exception
	{
		assertEquals("0", get("/app").body);
		assertEquals("0", get("/app?service=page/Main").body);
		get("/preload");
		assertEquals("1", get("/preload").body);
		assertTrue(get("/app").body.contains("<h1>Login</h1>"));
	}

	@Test
	public void b_pageIsGzippedForAClientThatAcceptsIt() throws Exception
	{
		Reply zipped = get("/app", "Accept-Encoding", "gzip");
		assertEquals("gzip", zipped.header("Content-Encoding"));
		assertTrue(zipped.body.contains("<h1>Login</h1>"));
		assertEquals(null, get("/app").header("Content-Encoding"));
	}
}
