package com.sylaza.web.v5.tapestry.component.slide;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.valvalio.test.JettyTestBase;

public class V5BaseSlideTest extends JettyTestBase
{
	@Test
	public void slideWithThreeItemsAndThumbnails() throws Exception
	{
		String body = get("/app?service=page/V5BaseLayout").body;
		assertTrue(body, body.contains("<div x-wade-uicomponent=\"slide\" name=\"sl\" id=\"sl\" class=\"c_slide c_slide-size-4\">\r\n<div class=\"pic\">\r\n<ul>"));
		assertTrue(body, body.contains("<li><img src=\"a.png\"/></li>\n<li><img src=\"b.png\"/></li>\n<li><img src=\"c.png\"/></li>"));
		assertTrue(body, body.contains("<div class=\"thumb\">"));
		assertTrue(body, body.contains("new Wade.Slide(\"sl\",{useThumb:true,thumbPicFormat:\"min_{0}.png\"});"));
	}
}
