package com.sylaza.web.v4.tapestry.component.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.valvalio.test.JettyTestBase;

/** The v4 base components, the ajax service, through the embedded Jetty. */
public class V4BaseComponentsTest extends JettyTestBase
{
	private static String fields;

	private static String fields() throws Exception
	{
		if (fields == null)
		{
			fields = get("/app?service=page/V4BaseFields").body;
		}
		return fields;
	}

	private static void has(String body, String... parts)
	{
		for (String part : parts)
		{
			assertTrue(part + " in " + body, body.contains(part));
		}
	}

	/** The page with one binding made wrong shows the component's own message. */
	private static void fails(String page, String bad, String message) throws Exception
	{
		has(get("/app?service=page/" + page + "&bad=" + bad).body, "<p class=\"message\">" + message + "</p>");
	}

	@Test
	public void labelFillsParams() throws Exception
	{
		has(fields(), "\n页面权限检查未通过 (page privilege check failed): Home\n");
	}

	@Test
	public void checkbox() throws Exception
	{
		has(fields(), "<input name=\"cb\" id=\"cbid\" type=\"checkbox\" class=\"e_checkbox\" value=\"1\" checked=\"checked\" title=\"tip\"/>");
		fails("V4BaseFields", "Checkbox", "The name parameter of Checkbox must not be null.");
	}

	@Test
	public void radio() throws Exception
	{
		has(fields(), "<input name=\"rd\" type=\"radio\" class=\"e_radio\" value=\"a\" checked=\"checked\"/>",
				"<input name=\"rd\" type=\"radio\" class=\"e_radio\" value=\"b\" disabled=\"disabled\"/>");
		fails("V4BaseFields", "Radio", "The name parameter of Radio must not be null.");
	}

	@Test
	public void password() throws Exception
	{
		has(fields(), "<input name=\"pw\" id=\"pwid\" value=\"secret\" type=\"password\"/>");
		fails("V4BaseFields", "Password", "The name parameter of Password must not be null.");
	}

	@Test
	public void textField() throws Exception
	{
		has(fields(), "<input type=\"text\" name=\"tf\" id=\"tf\" value=\"v1\" onkeypress=\"var e=Wade.event.fix(event);if(e.which==13){search() ; e.stop();return false;}\"/>",
				"<input type=\"hidden\" name=\"th\" id=\"th\" value=\"h1\"/>");
		fails("V4BaseFields", "TextField", "The name parameter of TextField must not be null.");
	}

	@Test
	public void textAreaEscapedAndRaw() throws Exception
	{
		has(fields(), "<textarea name=\"ta1\" id=\"ta1\">&lt;b&gt;x&lt;/b&gt;</textarea>", "<textarea name=\"ta2\" id=\"ta2\"><b>y</b></textarea>");
		fails("V4BaseFields", "TextArea", "The name parameter of TextArea must not be null.");
	}

	@Test
	public void money() throws Exception
	{
		has(fields(), "function regCheck_mn(ele, scale){", "function MONEY_ENTERACTION_mn(e){if(e.keyCode==13){if(Wade.isFunction(pay))",
				"<input name=\"mn\" id=\"mn\" value=\"12.50\" onchange=\"javascript:regCheck_mn(this, 2)\"");
		fails("V4BaseFields", "Money", "Invalid field name: Money.");
	}

	@Test
	public void selectFromListOfMaps() throws Exception
	{
		has(fields(), "<select name=\"sel\" id=\"sel\" type=\"select-one\"><option value=\"\" title=\"Pick\">Pick</option>"
				+ "<option value=\"c1\" title=\"Item 1\">Item 1</option><option value=\"c2\" title=\"Item 2\" selected=\"true\">Item 2</option></select>",
				"<select name=\"fixed\" id=\"fixed\" type=\"select-one\"><option value=\"c3\" title=\"Item 3\" selected=\"true\">Item 3</option></select>");
		fails("V4BaseFields", "Select", "The name parameter of Select must not be null.");
	}

	@Test
	public void buttonWithBodyAndParameters() throws Exception
	{
		has(fields(), "<button name=\"btn\" id=\"btn\" type=\"button\" parameters=\"&id=1&nm=x+y\"><i class=\"e_ico-ok\"></i>Save</button>",
				"Wade.disabledButton(\"btn\",true)");
		fails("V4BaseFields", "Button", "The name parameter of Button must not be null.");
	}

	@Test
	public void redirectTextAndImage() throws Exception
	{
		has(fields(), "<a href=\"javascript:void(0)\" parameters=\"&id=5\" title=\"Open the order\" class=\"lnk\" active=\"true\" "
				+ "onclick=\"if(Wade.attr(this, 'active')=='false'){return false;}else{go()}\"><span>Open...</span></a>",
				"<a href=\"javascript:void(0)\" parameters=\"\" title=\"Pic\" class=\"e_dis\" active=\"false\"><span class=\"e_pic\"><img src=\"pic.png\" /></span></a>");
		assertFalse("an unknown type writes nothing", fields().contains("Never"));
	}

	@Test
	public void redirectEscapesItsText() throws Exception
	{
		has(fields(), "title=\"a&lt;b&gt;c\" active=\"true\"><span>a&lt;b&gt;c</span></a>");
	}

	@Test
	public void scriptAndStyleWithAndWithoutCache() throws Exception
	{
		has(fields(), "<script type=\"text/javascript\" src=\"js/a.js\"></script>", "src=\"js/b.js?v=1&amp;_=",
				"<link type=\"text/css\" rel=\"stylesheet\" href=\"css/a.css\" media=\"print\"/>", "href=\"css/b.css?_=");
	}

	@Test
	public void dateFieldAndDatePopup() throws Exception
	{
		has(fields(), "<input type=\"text\" name=\"df\" id=\"df\" min=\"2026-01-01\" max=\"2026-12-31\" desc=\"Date\" time=\"false\" datatype=\"date\" format=\"yyyy-MM-dd\" minFormat=\"yyyy-MM-dd\" value=\"2026-12-17\"/>",
				"<input type=\"text\" name=\"dp\" id=\"dp\" format=\"yyyy/MM/dd\" readonly=\"readonly\" max=\"2026-12-31\" desc=\"Day\" time=\"false\" datatype=\"date\" value=\"2026/12/17\"/>");
		fails("V4BaseFields", "min", "The min parameter of DateField does not match its minFormat.");
		fails("V4BaseFields", "desc", "DatePopup needs a desc parameter when min, max, minName or maxName is given.");
		fails("V4BaseFields", "DatePopup", "The name parameter of DatePopup must not be null.");
	}

	@Test
	public void dateFieldReadOnlyAlone() throws Exception
	{
		has(fields(), "<input type=\"text\" name=\"dr\" id=\"dr\" time=\"false\" format=\"yyyy-MM-dd\" readonly=\"readonly\"/>");
	}

	@Test
	public void editor() throws Exception
	{
		has(fields(), "<script type=\"text/javascript\" src=\"v4/component/ckeditor/ckeditor.js\"></script>",
				"<textarea id=\"ed\" name=\"ed\" cols=\"80\" rows=\"10\" __ckeditor=\"true\">&lt;p&gt;hi&lt;/p&gt;</textarea>", "CKEDITOR.replace(\"ed\",{", "\"width\":600");
		fails("V4BaseFields", "Editor", "The name parameter of Editor must not be null.");
	}

	@Test
	public void flip() throws Exception
	{
		has(fields(), "window.Flip_fl = Wade.Flip('fl',{isDisabled:\"false\",isReadOnly:\"false\",minData:0,maxData:9,degree:1,initValue:\"3\"});",
				"<input type=\"text\" name=\"fl\" id=\"fl\" minsize=\"0\" maxsize=\"9\" value=\"3\"");
		fails("V4BaseFields", "Flip", "The name parameter of Flip must not be null.");
	}

	@Test
	public void navBarAndPaging() throws Exception
	{
		String body = get("/app?service=page/V4BasePaging&nav_current=3&nav_pagesize=15").body;
		has(body, "<div current=\"3\" pagecount=\"3\" name=\"nav\" pagesize=\"15\" count=\"45\" id=\"nav\" class=\"e_navbar\">",
				"<span class=\"e_navbar-page\">3/3</span>", "Wade.initNavPage('nav','nav','QueryForm');", "class=\"e_navbar-go\"",
				"<span class=\"e_paging-page\">1/5</span>");
		fails("V4BasePaging", "ps", "The pageSize parameter of NavBar/Paging is not a number.");
	}

	@Test
	public void navBarAnswersOnlyTheCountUnderAjax() throws Exception
	{
		Reply reply = get("/app?service=ajax&page=V4BasePaging&nav_onlycount=true&nav_pagesize=20");
		assertEquals("application/json;charset=utf-8", reply.header("Content-Type"));
		assertEquals("{\"context\":{},\"data\":{\"size\":\"3\",\"count\":\"45\"}}", reply.body);
	}

	@Test
	public void partWithPartidsThroughAjax() throws Exception
	{
		has(get("/app?service=page/V4BasePart").body, "<div id=\"p1\" _comp_path=\"p1\" class=\"one\">first</div>");
		assertEquals("first", get("/app?service=ajax&page=V4BasePart&partids=p1").body);
		assertEquals("firstsecond<div id=\"inner\" _comp_path=\"inner\">third</div>",
				get("/app?service=ajax&page=V4BasePart&partids=p1,p2").body);
		fails("V4BasePart", "anon", "Part:component id is required");
	}

	@Test
	public void partEndingWithAnInputKeepsItsClose() throws Exception
	{
		assertEquals("<input type=\"text\" name=\"t1\" id=\"t1\"/>", get("/app?service=ajax&page=V4BasePart&partids=fld").body);
	}

	@Test
	public void partCarriesAScriptIncludedEarlierOutsideIt() throws Exception
	{
		has(get("/app?service=ajax&page=V4BasePaging&partids=pgs").body,
				"<script type=\"text/javascript\" src=\"v4/component/base/navbar/navbar.js\"></script>");
	}

	@Test
	public void ajaxUnknownListenerGivesErrorReply() throws Exception
	{
		has(get("/app?service=ajax&page=V4BasePart&listener=nothing").body, "{\"context\":{\"x_resultcode\":\"-1\",\"x_resultinfo\":\"",
				"does not implement a listener method named \\u0027nothing\\u0027.");
	}

	@Test
	public void scriptsWrittenInlineOnceUnderAjax() throws Exception
	{
		String js = "<script type=\"text/javascript\" src=\"v4/component/base/datefield/datefield.js\"></script>";
		String ajax = get("/app?service=ajax&page=V4BasePart&partids=dates").body;
		assertEquals(ajax.indexOf(js), ajax.lastIndexOf(js));
		has(ajax, js + "\n<input type=\"text\" name=\"d1\" id=\"d1\" time=\"false\" format=\"yyyy-MM-dd\"/><script type=\"text/javascript\">\n//<![CDATA[\nWade(\"#d1\")",
				"name=\"d2\" id=\"d2\" time=\"false\" format=\"yyyy-MM-dd\"/><script type=\"text/javascript\">\n//<![CDATA[\nWade(\"#d2\")");
		assertFalse(ajax.contains("Wade(function(){"));
	}
}
