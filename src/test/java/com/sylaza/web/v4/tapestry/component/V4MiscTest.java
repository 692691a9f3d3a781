/*
 * End-to-end tests of the calendar, chart, dynamic template, page flow, tips, message box and
 * login helper components. Most tests request pages or ajax calls and check the markup or the
 * "data" object of the JSON reply. The page flow and template tests also call FlowCreatorFactory,
 * FlowHelper and ECLTemplate directly.
 */
package com.sylaza.web.v4.tapestry.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Calendar;

import net.sf.json.JSONObject;

import org.junit.Test;

import com.sylaza.web.pageflow.FlowConfig;
import com.sylaza.web.pageflow.FlowCreatorFactory;
import com.sylaza.web.pageflow.FlowHelper;
import com.sylaza.web.v4.tapestry.component.dynamic.ECLTemplate;
import com.valvalio.common.BaseException;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.test.JettyTestBase;

public class V4MiscTest extends JettyTestBase
{
	/**
	 * The calendar page from the v4 library; the listener name is appended to this prefix.
	 */
	private static final String CAL = "v4:CalendarPage&listener=";

	/**
	 * Markup of one empty day cell.
	 */
	private static final String BLANK = "<td class=\"\">&nbsp;</td>";

	@Test
	public void calendarShowsTheChosenMonthAndAnswersJson() throws Exception
	{
		String jan = get("/app?service=page/" + CAL + "initialCalendar&s_year=2025&s_month=1&s_day=15").body;
		// 42 cells make six rows of seven; splitting on "<td " and subtracting one counts the
		// cells.
		assertEquals(jan, 42, jan.split("<td ").length - 1);
		// The first row starts with three empty cells and then day 1; the chosen day 15 gets class
		// "on".
		assertTrue(jan, jan.contains("<tbody><tr>" + BLANK + BLANK + BLANK + "<td class=\"\">1</td>"));
		assertTrue(jan, jan.contains("class=\"on\">15</td>") && jan.contains("e_button-focus\">2025<")
				&& jan.contains("e_button-focus\">01<"));

		// An ajax call to getCalendarData returns the same 42-cell layout as JSON instead of
		// markup.
		JSONObject dec = data(get("/app?service=ajax&page=" + CAL + "getCalendarData&s_year=2025&s_month=12").body);
		assertEquals("12", dec.getString("CUR_MONTH"));
		assertEquals(42, dec.getJSONArray("DAYS").size());
		// In this month the grid starts with one blank cell, so day 1 is the second entry.
		assertEquals("&nbsp;", dec.getJSONArray("DAYS").getJSONObject(0).getString("DAY"));
		assertEquals("1", dec.getJSONArray("DAYS").getJSONObject(1).getString("DAY"));
		// a year out of 1900..2100 falls back to the current one
		JSONObject bad = data(get("/app?service=ajax&page=" + CAL + "getCalendarData&year=1800").body);
		// Compared with the current year when the test runs, so the result does not depend on the
		// date.
		assertEquals("" + Calendar.getInstance().get(Calendar.YEAR), bad.getString("CUR_YEAR"));
	}

	@Test
	public void chartRendersEachKindFromTheListenerData() throws Exception
	{
		// Each pair is a fill kind and the chart file its page must load.
		String[][] kinds = { { "pie", "FCF_Pie3D" }, { "doughnut", "FCF_Doughnut2D" }, { "bar", "FCF_MSBar2D" },
				{ "column", "FCF_MSColumn3D" }, { "line", "FCF_MSLine" }, { "area", "FCF_MSArea2D" },
				{ "stackedbar", "FCF_StackedBar2D" }, { "stackedcolumn", "FCF_StackedColumn3D" },
				{ "columnline", "FCF_MSColumn3DLineDY" } };
		for (String[] kind : kinds)
		{
			String body = get("/app?service=page/V4MiscChart&kind=" + kind[0]).body;
			assertTrue(body, body.contains("<div id=\"chartContainer_sales\" style=\"text-align:center;width:400px;height:100%;\""));
			assertTrue(body, body.contains("Wade(function(){\r\nvar domID=\"chartContainer_sales\",chartWidth=\"400\""));
			assertTrue(body, body.contains("v4/component/charts/" + kind[1] + ".swf"));
			if (kind[0].endsWith("pie") || kind[0].equals("doughnut"))
			{
				// The pie's last slice is Mar with value 2+1 = 3.
				assertTrue(body, body.contains("<set name='Mar' value='3'/></graph>"));
			}
			else
			{
				assertTrue(body, body.contains("<categories><category name='Jan'/><category name='Feb'/><category name='Mar'/></categories>"));
				// South's Mar value, 20+2 = 22, ends the last dataset.
				assertTrue(body, body.contains("seriesname='South'") && body.contains("<set value='22'/></dataset></graph>"));
			}
		}
		// Only the columnline kind also writes a color and parentYAxis attribute on South's
		// series.
		assertTrue(get("/app?service=page/V4MiscChart&kind=columnline").body.contains("seriesname='South' color='F6BD0F' parentYAxis='S'"));
		// no data: the listener's error is logged and no chart is written
		String empty = get("/app?service=page/V4MiscChart&kind=empty").body;
		// With no rows from fill, the page contains no chart container at all.
		assertFalse(empty, empty.contains("chartContainer"));
	}

	@Test
	public void dynamicModelAndClasspathTemplateRender() throws Exception
	{
		String body = get("/app?service=page/V4MiscDynamic").body;
		for (String expected : new String[] { "<div class=\"text\">Users</div>", "<div class=\"c_form \" id=\"userForm\" >",
				"<input name=\"userId\" type=\"text\" value=\"127.0.0.1\">", "<input name=\"userName\" type=\"text\"",
				"<button onclick=\"query()\" type=\"button\" >", "<th  >NAME</th>", "id=\"userTable\"",
				"<td  >\n2\t</td>", "user2\t</td>", "<div class=\"ecl\">  rows=2</div>" })
		{
			assertTrue(expected + " in " + body, body.contains(expected));
		}
		// assertSame shows that repeated loads of one template return the same cached instance.
		assertSame(ECLTemplate.getTemplate("/V4MiscEcl.html"), ECLTemplate.getTemplate("/V4MiscEcl.html"));
		// A template missing from the classpath gives an empty string instead of null or an
		// exception.
		assertEquals("", ECLTemplate.getTemplate("/V4MiscMissing.html"));
	}

	@Test
	public void pageFlowRendersTheWizardWithCasesAndSubflow() throws Exception
	{
		String body = get("/app?service=page/V4MiscFlow").body;
		assertTrue(body, body.contains("window.orderflow= new Wade.pageflow(\"orderflow\",[{"));
		assertTrue(body, body.contains("\"extra\":{\"tagname\":\"case\",\"nextstep\":\"extraA\""));
		assertTrue(body, body.contains("\"name\":\"extraA\",\"page\":\"V4MiscExtra\",\"nextstep\":\"confirm\""));
		assertFalse(body, body.contains("\"name\":\"extras\""));

		FlowConfig flow = FlowCreatorFactory.create("V4MiscFlow");
		assertEquals("confirm", flow.getStepAttribute("basic", "nextstep"));
		assertEquals("extraA", flow.getCaseAttribute("choose", "extra", "nextstep"));
		// The "switch" step set holds exactly one entry.
		assertEquals(1, flow.getStepSet("switch").size());
		// a case of a tab sub-flow that ends the sub-flow goes on to the parent's next step
		assertEquals("confirm", FlowCreatorFactory.create("V4MiscTab").getCaseAttribute("kind", "none", "nextstep"));
		IData param = new DataMap();
		param.put("KIND", "extra");
		assertEquals("extra", FlowHelper.getExpressionValue(param, "param.KIND"));
		// Only the "param." prefix resolves against the given data; "pageData." gives null.
		assertNull(FlowHelper.getExpressionValue(param, "pageData.KIND"));
		try
		{
			// The V4MiscBad flow refers to a step named "nowhere" that it never defines, which
			// throws a BaseException.
			FlowCreatorFactory.create("V4MiscBad").getStepAttribute("begin", "nextstep");
			fail();
		}
		catch (BaseException e)
		{
			// The expected message has two spaces after "step".
			assertEquals("step  nowhere not exist!", e.getMessage());
		}
	}

	@Test
	public void tipHiddenForTheUserWhoAskedSo() throws Exception
	{
		String page = "/app?service=page/V4MiscTips&listener=asUser&user=";
		String ajax = "/app?service=ajax&page=V4MiscTips&listener=asUser&wade_renderType=1&ct=Remember+to+save&user=";
		String first = get(page + "bob").body;
		assertTrue(first, first.contains("<div id=\"tip\" class=\"c_tip\" x_tips=\"tip\" style=\"\" hasShow=\"false\">")
				&& first.contains("<div x_tips_type=\"content\" class=\"content\">Remember to save</div>")
				&& first.contains("window.Tips_tip=Wade.tips(\"tip\");"));
		// The order matters: the first hasShow is false, noshow then records the choice, and the
		// next hasShow is true.
		assertEquals("{\"result\":false}", data(get(ajax + "bob&actionType=hasShow").body).toString());
		assertEquals("{\"result\":true}", data(get(ajax + "bob&actionType=noshow").body).toString());
		assertEquals("{\"result\":true}", data(get(ajax + "bob&actionType=hasShow").body).toString());
		// The choice outlasts the request: this user's page now hides the tip, while another user
		// still sees it.
		assertTrue(get(page + "bob").body.contains("style=\"display:none;\" hasShow"));
		assertTrue(get(page + "ann").body.contains("style=\"\" hasShow"));
	}

	@Test
	public void msgBoxPopsUpAFrameAndAnswersItsActions() throws Exception
	{
		String body = get("/app?service=page/V4MiscBox&listener=asUser&user=bob").body;
		assertTrue(body, body.contains("id=\"urlBox\" class=\"c_msgbox\"> <div class=\"title\">From URL</div>"));
		assertTrue(body, body.contains("<iframe frameborder=\"0\" src=\"about:blank\"></iframe>"));
		assertTrue(body, body.contains("window.MsgBox_urlBox= new Wade.msgbox('urlBox',null);Wade('#urlBox iframe').attr('src', '/help.html');"));
		assertTrue(body, body.contains("Wade('#pageBox iframe').attr('src', Wade.redirect.buildUrl(null,'Main','show','a=1'));"));
		String ajax = "/app?service=ajax&page=V4MiscBox&listener=asUser&user=bob&wade_renderType=1&content=Read+me&actionType=";
		assertEquals("{\"result\":true}", data(get(ajax + "noshow").body).toString());
		assertEquals("{\"result\":true}", data(get(ajax + "hasShow").body).toString());
		// An unknown actionType answers false.
		assertEquals("{\"result\":false}", data(get(ajax + "bogus").body).toString());
		// A MsgBox declared without an id shows this error in the page.
		assertTrue(get("/app?service=page/V4MiscNoId").body.contains("The parameter 'jwcid' of @MsgBox must contain an id."));
	}

	@Test
	public void loginHelperAnswersSystemIdAndInfo() throws Exception
	{
		String body = get("/app?service=page/V4MiscLogin").body;
		// (?s) lets .* cross line breaks; sid must be exactly 13 digits followed by a semicolon.
		assertTrue(body, body.matches("(?s).*sid=\\d{13};.*")
				&& body.contains("info={\"context\":{},\"data\":{\"__LOGIN_ID__\":\"bob\"}};"));
	}

	private static JSONObject data(String body)
	{
		// Ajax replies wrap their result in a "data" object; this returns only that object.
		return JSONObject.fromObject(body).getJSONObject("data");
	}
}
