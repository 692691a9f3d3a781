/*
 * Requests the V5BaseLayout page from the embedded Jetty server through JettyTestBase.get and
 * checks the Calendar, NavBar, Slide, Table and Tabset output as substrings of the body. Each test
 * makes its own requests and shares no state with the others. The page-size test relies on two
 * requests in order, the second made without the parameter set by the first.
 */
package com.sylaza.web.v5.tapestry.component;

import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.valvalio.test.JettyTestBase;

/** v5 Calendar, NavBar, Slide, Table and Tabset on the V5BaseLayout page. */
public class V5BaseLayoutTest extends JettyTestBase
{
	@Test
	public void calendarCarriesServerTimeValueAndFormat() throws Exception
	{
		// The two clock readings bracket the request, so the server time written into the calendar
		// script must fall between them; before=1000 and after=1050 accept now=1020.
		long before = System.currentTimeMillis();
		String body = get("/app?service=page/V5BaseLayout").body;
		long after = System.currentTimeMillis();
		assertTrue(body, body.contains("<div x-wade-uicomponent=\"calendar\" name=\"cal\" id=\"cal\" class=\"c_calendar c_calendar-lunar\">\r\n<div class=\"head\">"));
		// Group 1 captures the milliseconds passed to new Date, while value, format and the lunar
		// flag must match exactly.
		Matcher m = Pattern.compile("new Wade.Calendar\\(\"cal\", \\{now:new Date\\((\\d+)\\),value:\"2014-01-02\",format:\"yyyy-MM-dd\",useTime:false,useLunar:true\\}\\);").matcher(body);
		assertTrue(body, m.find());
		long now = Long.parseLong(m.group(1));
		assertTrue(now >= before && now <= after);
		// Under the ajax service with partids=all, the init script is written inline inside a
		// CDATA block and stored on window["cal"].
		String ajax = get("/app?service=ajax&page=V5BaseLayout&partids=all").body;
		assertTrue(ajax, ajax.contains("//<![CDATA[\nwindow[\"cal\"] = new Wade.Calendar("));
	}

	@Test
	public void navBarPagesFromTheRequest() throws Exception
	{
		String body = get("/app?service=page/V5BaseLayout&nav_current=3").body;
		// 45 rows at the default page size of 10 make 5 pages, since 45 / 10 rounds up to 5, so
		// nav_current=3 shows 3/5.
		assertTrue(body, body.contains("<span class=\"page\">3/5</span>"));
		assertTrue(body, body.contains("<span class=\"info\">45</span>"));
		// The page-size entry with idx 1 and value 10 carries "on", marking the size in use.
		assertTrue(body, body.contains("<li class=\"link on\" idx=\"1\" title=\"10\" val=\"10\">"));
		assertTrue(body, body.contains("new Wade.NavBar(\"nav\", {disabled:false,currPage:3,pageSize:10,pageCount:5,rowCount:45,part:\"list\",listener:\"query\"});"));
	}

	@Test
	public void navBarPageSizeIsNotKeptForLaterRequests() throws Exception
	{
		// The first request asks for 50 rows a page; the second, sent without the parameter, must
		// fall back to 10 and page 1.
		assertTrue(get("/app?service=page/V5BaseLayout&nav_pagesize=50").body.contains("pageSize:50,"));
		String body = get("/app?service=page/V5BaseLayout").body;
		assertTrue(body, body.contains("new Wade.NavBar(\"nav\", {disabled:false,currPage:1,pageSize:10,pageCount:5,"));
	}

	@Test
	public void slideWithThreeItemsAndThumbnails() throws Exception
	{
		String body = get("/app?service=page/V5BaseLayout").body;
		// The \r\n inside the expected strings has to match the line ends in the page's output
		// exactly.
		assertTrue(body, body.contains("<div x-wade-uicomponent=\"slide\" name=\"sl\" id=\"sl\" class=\"c_slide c_slide-size-4\">\r\n<div class=\"pic\">\r\n<ul>"));
		assertTrue(body, body.contains("<li><img src=\"a.png\"/></li>\n<li><img src=\"b.png\"/></li>\n<li><img src=\"c.png\"/></li>"));
		assertTrue(body, body.contains("<div class=\"thumb\">"));
		assertTrue(body, body.contains("new Wade.Slide(\"sl\",{useThumb:true,thumbPicFormat:\"min_{0}.png\"});"));
	}

	@Test
	public void tableWithFixedHeaderAndColumns() throws Exception
	{
		String body = get("/app?service=page/V5BaseLayout").body;
		assertTrue(body, body.contains("<div class=\"body\"><div class=\"wrapper\">\r\n<table>\r\n\n<thead><tr><th name=\"y\">Year</th>"));
		// In fixed mode the table is written more than once: the body copy with its header, a top
		// copy with an empty thead, and a hidden left copy.
		assertTrue(body, body.contains("<div class=\"top\">\r\n<table>\r\n<thead></thead>"));
		assertTrue(body, body.contains("<div class=\"left\" style=\"display:none\">"));
		assertTrue(body, body.contains("src=\"v5/jcl/plugins/zeroclipboard/ZeroClipboard.js\""));
		assertTrue(body, body.contains("new Wade.Table(\"tbl\", {disabled:false,editMode:false,fixedMode:true,useScroller:true,bounce:false,momentum:false,checkDOMChanges:false,fixedLeftCols:1});"));
	}

	@Test
	public void tabsetWithThreePages() throws Exception
	{
		String body = get("/app?service=page/V5BaseLayout").body;
		assertTrue(body, body.contains("<div x-wade-uicomponent=\"tabset\" name=\"tabs\" id=\"tabs\" class=\"c_tab c_tab-title c_tab-sp\">"));
		// The tip tag holds 3, the number of pages in the tabset.
		assertTrue(body, body.contains("<div id=\"tabs_tab_title_tip_tag\" class=\"e_tag e_tag-red\">3</div>"));
		assertTrue(body, body.contains("<div class=\"page\">\n<div title=\"First\">page one</div>\n<div title=\"Second\">page two</div>\n<div title=\"Third\">page three</div>\n</div></div>"));
		assertTrue(body, body.contains("new Wade.Tabset(\"tabs\", {slidable:true});"));
	}
}
