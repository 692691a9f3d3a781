package com.sylaza.web.v5.tapestry.component.tabset;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.valvalio.test.JettyTestBase;

public class V5BaseTabsetTest extends JettyTestBase
{
	@Test
	public void tabsetWithThreePages() throws Exception
	{
		String body = get("/app?service=page/V5BaseLayout").body;
		assertTrue(body, body.contains("<div x-wade-uicomponent=\"tabset\" name=\"tabs\" id=\"tabs\" class=\"c_tab c_tab-title c_tab-sp\">"));
		assertTrue(body, body.contains("<div id=\"tabs_tab_title_tip_tag\" class=\"e_tag e_tag-red\">3</div>"));
		assertTrue(body, body.contains("<div class=\"page\">\n<div title=\"First\">page one</div>\n<div title=\"Second\">page two</div>\n<div title=\"Third\">page three</div>\n</div></div>"));
		assertTrue(body, body.contains("new Wade.Tabset(\"tabs\", {slidable:true});"));
	}
}
