/*
 * Renders the V5BaseHead test page on the embedded server and checks the head it writes: the meta
 * tags, the built-in scripts and styles, the web-resource entries, the extra includes and the
 * title. The ctx meta carries the page name, the release number and the request parameters named
 * in url.parameter.request.names. The static block sets the system properties when the class
 * loads, so they are already in place when @BeforeClass starts the server.
 */
package com.sylaza.web.v5.tapestry.component.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.test.JettyTestBase;

public class V5BaseHeadTest extends JettyTestBase
{
	static
	{
		System.setProperty("jcl.jquery", "true");
		System.setProperty("include.js", "js/g.js");
		// Because q is listed here, the ctx meta gains q and urlparams attributes; the request's
		// q=a%20b comes back in it as a+b.
		System.setProperty("url.parameter.request.names", "q");
	}

	@Test
	public void headWritesMetasScriptsResourcesAndIncludes() throws Exception
	{
		String body = get("/app?service=page/V5BaseHead&q=a%20b").body;
		assertTrue(body, body.contains("<meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />"));
		assertTrue(body, body.contains("<meta name=\"viewport\" content=\"width=device-width,"));
		// The check is a plain substring match, so the attributes must come out in exactly this
		// order with exactly these values.
		assertTrue(body, body.contains("<meta id=\"ctx\" page=\"V5BaseHead\" ajax=\"ajax\" v=\"" + GlobalCfg.getReleaseNumber()
				+ "\" defaultButton=\"\" defaultFocus=\"tf\" productmode=\"true\" oldAjaxJsonData=\"false\" q=\"a+b\" urlparams=\"q\" lang=\"zh\" />"));
		// jcl.jquery=true: jQuery and its adapter take the place of jcl-base.js
		assertTrue(body, body.contains("src=\"v5/jcl/jq/jquery-1.9.1.js\"") && !body.contains("jcl-base.js"));
		assertTrue(body, body.contains("src=\"v5/jcl/jcl-tapestry.js\"") && body.contains("href=\"v5/ecl/css/base.css\""));
		// web-resource.xml: the v5 and unmarked items, not the v4 one
		assertTrue(body, body.contains("src=\"js/app.js\"") && body.contains("href=\"css/app.css\" media=\"screen\""));
		assertTrue(body, body.contains("//<![CDATA[\nvar appResources = true;\n//]]>"));
		assertFalse(body, body.contains("app-v4.js"));
		// the include.js setting, then the includeJs parameter without its blank entry, then the styles
		assertTrue(body, body.contains("src=\"js/g.js\"></script>\r\n<script type=\"text/javascript\" src=\"js/p1.js\"></script>"
				+ "\r\n<script type=\"text/javascript\" src=\"js/p2.js\"></script>\r\n<link"));
		// The title is the last element before the head closes.
		assertTrue(body, body.contains("<title>V5Base head</title>\n</head>"));
	}

	@Test
	public void parametersDropBuiltInScriptsAndStyles() throws Exception
	{
		// simple=1 replaces jcl-tapestry.js with jcl-ui.js and nocss=1 drops every v5/ecl
		// stylesheet, while the stylesheet from web-resource.xml is still written.
		String body = get("/app?service=page/V5BaseHead&simple=1&nocss=1").body;
		assertTrue(body, body.contains("src=\"v5/jcl/jcl-ui.js\"") && !body.contains("jcl-tapestry.js"));
		assertFalse(body, body.contains("v5/ecl/css/"));
		assertTrue(body, body.contains("href=\"css/app.css\""));
	}
}
