package com.sylaza.web.v5.tapestry.component.table;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.valvalio.test.JettyTestBase;

public class V5BaseTableTest extends JettyTestBase
{
	@Test
	public void tableWithFixedHeaderAndColumns() throws Exception
	{
		String body = get("/app?service=page/V5BaseLayout").body;
		assertTrue(body, body.contains("<div class=\"body\"><div class=\"wrapper\">\r\n<table>\r\n\n<thead><tr><th name=\"y\">Year</th>"));
		assertTrue(body, body.contains("<div class=\"top\">\r\n<table>\r\n<thead></thead>"));
		assertTrue(body, body.contains("<div class=\"left\" style=\"display:none\">"));
		assertTrue(body, body.contains("src=\"v5/jcl/plugins/zeroclipboard/ZeroClipboard.js\""));
		assertTrue(body, body.contains("new Wade.Table(\"tbl\", {disabled:false,editMode:false,fixedMode:true,useScroller:true,bounce:false,momentum:false,checkDOMChanges:false,fixedLeftCols:1});"));
	}
}
