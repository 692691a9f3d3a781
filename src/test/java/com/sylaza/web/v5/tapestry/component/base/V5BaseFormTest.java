/*
 * Renders V5BaseForm once as a full page and once under the ajax service with partids=all, and
 * checks each base component's markup and scripts against those two bodies. Both bodies are cached
 * in static fields on first use, so all tests share two requests whatever order JUnit runs them
 * in. assertScripts checks where a component's script include and init script land in each
 * rendering. missingNameIsReported and repeatedUniqueIdIsReported use the V5BaseBad page, whose c
 * parameter chooses the component that is set up wrongly.
 */
package com.sylaza.web.v5.tapestry.component.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.valvalio.test.JettyTestBase;

/** The base components on one page, rendered as a page and under the ajax service. */
public class V5BaseFormTest extends JettyTestBase
{
	/**
	 * Filled by the first test that needs it and reused by the rest for the whole class run.
	 */
	private static String page;
	private static String ajax;

	/**
	 * Lazy fetch: only the first call makes a request; later calls return the cached body.
	 */
	private static String page() throws Exception
	{
		if (page == null) page = get("/app?service=page/V5BaseForm").body;
		return page;
	}

	private static String ajax() throws Exception
	{
		if (ajax == null) ajax = get("/app?service=ajax&page=V5BaseForm&partids=all").body;
		return ajax;
	}

	/** A page queues the script file after <body> and the init script before </body>; ajax writes both in place. */
	private static void assertScripts(String id, String type, String js) throws Exception
	{
		// Only the start of the init statement is matched, up to the id argument, so the options
		// that follow are left to each test.
		String init = "window[\"" + id + "\"] = new Wade." + type + "(\"" + id + "\"";
		String src = "<script type=\"text/javascript\" src=\"v5/jcl/ui/component/" + js + "\"></script>";
		String page = page();
		// indexOf finds first occurrences; the include must lie after <body> and before the first
		// js/a.js include, and a missing include gives -1, which fails the first comparison.
		assertTrue(page, page.indexOf(src) > page.indexOf("<body>") && page.indexOf(src) < page.indexOf("js/a.js?_="));
		// On a page the init script must come after the Redirect's "<span>Go...</span>", which the
		// checks here treat as the last thing the component writes.
		assertTrue(page, page.indexOf("<script type=\"text/javascript\">\n" + init) > page.indexOf("<span>Go...</span>"));
		String ajax = ajax();
		// Under ajax the include follows the js/a.js include instead of being moved up, and the
		// init script sits in a CDATA block.
		assertTrue(ajax, ajax.indexOf(src) > ajax.indexOf("js/a.js?_="));
		assertTrue(ajax, ajax.contains("//<![CDATA[\n" + init));
	}

	@Test
	public void script() throws Exception
	{
		// (?s) lets . span newlines in the whole body, and \d+ accepts any digits in the _ query
		// value.
		assertTrue(page(), page().matches("(?s).*<script type=\"text/javascript\" src=\"js/a\\.js\\?_=\\d+\" charset=\"utf-8\"></script>.*"));
	}

	@Test
	public void style() throws Exception
	{
		assertTrue(page(), page().contains("<link type=\"text/css\" rel=\"stylesheet\" href=\"css/a.css?v=1\" media=\"print\"/>"));
	}

	@Test
	public void hidden() throws Exception
	{
		// The value x<y is written HTML-escaped.
		assertTrue(page(), page().contains("<input type=\"hidden\" name=\"h1\" id=\"h1\" value=\"x&lt;y\" class=\"hid\"/>"));
	}

	@Test
	public void textField() throws Exception
	{
		assertTrue(page(), page().contains("<input x-wade-uicomponent=\"textfield\" type=\"text\" name=\"tf\" id=\"tf\" autocomplete=\"off\" placeholder=\"请输入\" value=\"v1\" maxlength=\"5\"/>"));
		assertScripts("tf", "TextField", "base/textfield.js");
	}

	@Test
	public void textArea() throws Exception
	{
		assertTrue(page(), page().contains("name=\"ta\" id=\"ta\" readonly=\"readonly\">a&lt;b</textarea>"));
		assertScripts("ta", "TextArea", "base/textarea.js");
	}

	@Test
	public void radio() throws Exception
	{
		assertTrue(page(), page().contains("<input name=\"r\" type=\"radio\" class=\"e_radio\" value=\"1\" checked=\"checked\"/>"));
	}

	@Test
	public void radioJoinsAGivenClass() throws Exception
	{
		assertTrue(page(), page().contains("<input name=\"r\" type=\"radio\" class=\"e_radio big\" value=\"2\"/>"));
	}

	@Test
	public void switchOnOffAndOther() throws Exception
	{
		assertTrue(page(), page().contains("<div class=\"e_switch\">") && page().contains("name=\"swOn\" id=\"swOn\" value=\"on\""));
		assertTrue(page(), page().contains("<div class=\"e_switch e_switch-off\">") && page().contains("name=\"swOff\" id=\"swOff\" value=\"0\""));
		// neither on nor off: switched on, with the on value
		assertTrue(page(), page().contains("name=\"swOther\" id=\"swOther\" value=\"1\""));
		// A value that is neither on nor off leaves the switch on, with onValue "1" and offValue
		// "0".
		assertTrue(page(), page().contains("new Wade.Switch(\"swOther\", {disabled:false,switchOn:true,onValue:\"1\",offValue:\"0\"});"));
		assertScripts("swOff", "Switch", "base/switch.js");
	}

	@Test
	public void selectListMapAndFreeText() throws Exception
	{
		String page = page();
		// The placeholder row is idx 0 with an empty val; its title is written as numeric
		// character references.
		assertTrue(page, page.contains("<li class=\"link\" idx=\"0\" title=\"--&#35831;&#36873;&#25321;--\" val=\"\">"));
		// The option with value 2 is idx 2 and carries "on"; the span below shows its text and the
		// hidden input keeps its value.
		assertTrue(page, page.contains("<li class=\"link on\" idx=\"2\" title=\"two\" val=\"2\">"));
		assertTrue(page, page.contains("<span class=\"e_select\"><span>two</span><input type=\"hidden\" x-wade-uicomponent=\"select\" name=\"sel\" id=\"sel\" value=\"2\"/></span>"));
		// a map is one row; with no placeholder and no match, that row is shown
		assertTrue(page, page.contains("<span>map&lt;row&gt;</span><input type=\"hidden\" x-wade-uicomponent=\"select\" name=\"selMap\" id=\"selMap\" value=\"m\"/>"));
		// free text: no placeholder row, the matched text in a text input
		assertTrue(page, page.contains("name=\"selText_TEXT\" value=\"three\"/>"));
		// The free-text select still writes its float but sets no selectedIndex of 3.
		assertTrue(page, page.contains("<div id=\"selText_float\"") && !page.contains("selectedIndex:3"));
		// The ajax output must carry a script that removes the #sel_float element.
		assertTrue(ajax(), ajax().contains("Wade(\"#sel_float\").remove();"));
		assertScripts("sel", "Select", "base/select.js");
	}

	@Test
	public void segmentLeavesOutExcludedValues() throws Exception
	{
		// idx counts only the items shown: with value 2 excluded, value 3 gets idx 1; the double
		// spaces are part of the expected output.
		assertTrue(page(), page().contains("<span idx=\"0\"  val=\"1\">one</span>\r\n<span idx=\"1\"  class=\"e_segmentOn\"  val=\"3\">three</span>"));
		assertFalse(page(), page().contains("val=\"2\">two</span>"));
		assertScripts("seg", "Segment", "base/segment.js");
	}

	@Test
	public void starKeepsZeroToFive() throws Exception
	{
		// Value 3 gives e_star-3, and an editable star adds e_star-edit.
		assertTrue(page(), page().contains("<span class=\"e_star e_star-3 e_star-edit\">"));
		// 7 is out of range: 0, and read-only drops e_star-edit
		assertTrue(page(), page().contains("<span class=\"e_star\">") && page().contains("id=\"star7\" name=\"star7\" value=\"0\""));
		assertScripts("star", "Star", "base/star.js");
	}

	@Test
	public void rangeClampsAndDrawsRuler() throws Exception
	{
		// The value is held at the max of 100. With step 3 the ruler's marks are 0, 3, ... up to
		// 99, which is 33 * 3 and the last multiple of 3 not above 100.
		assertTrue(page(), page().contains("name=\"rng\" id=\"rng\" value=\"100\""));
		assertTrue(page(), page().contains("<span class=\"e_rangeScale e_rangeScale-last\"><span class=\"scaleValue\">99</span></span>"));
		assertTrue(page(), page().contains("{disabled:false,min:0,max:100,step:3,value:100,useStart:false}"));
		assertScripts("rng", "Range", "base/range.js");
	}

	@Test
	public void progressChecksPercent() throws Exception
	{
		// 0.456 is drawn as 45%: the .6 is dropped, not rounded up to 46. The pgBad progress,
		// given an unusable percent, is sent to the script as 0.
		assertTrue(page(), page().contains("<span style=\"width:45%\" class=\"e_progressProgress\">45%</span>"));
		assertTrue(page(), page().contains("new Wade.Progress(\"pg\", {disabled:false,percent:0.456});"));
		assertTrue(page(), page().contains("new Wade.Progress(\"pgBad\", {disabled:false,percent:0});"));
		assertScripts("pg", "Progress", "base/progress.js");
	}

	@Test
	public void scroller() throws Exception
	{
		assertTrue(page(), page().contains("<div x-wade-uicomponent=\"scroller\" name=\"sc\" id=\"sc\" class=\"c_scroll\">\r\n<div class=\"c_scrollContent\">\r\nscrolled text\r\n</div>"));
		assertScripts("sc", "Scroller", "base/scroller.js");
	}

	@Test
	public void suggest() throws Exception
	{
		assertTrue(page(), page().contains("<input type=\"text\" x-wade-uicomponent=\"suggest\" id=\"sug\" placeholder=\"Find\" value=\"ab\"/>"));
		assertTrue(page(), page().contains("<div id=\"sug_float\" class=\"c_float\">"));
		assertTrue(page(), page().contains("{disabled:false,defaultText:\"ab\",page:\"P\",listener:\"find\",params:{\"a\":\"1\"}}"));
		assertScripts("sug", "Suggest", "base/suggest.js");
	}

	@Test
	public void frame() throws Exception
	{
		assertTrue(page(), page().contains("<iframe x-wade-uicomponent=\"frame\" name=\"fr\" id=\"fr\" style=\"width:50%;display:none\" frameborder=\"0\"></iframe>"));
		assertScripts("fr", "Frame", "base/frame.js");
	}

	@Test
	public void frameWritesInformalsOnTheIframe() throws Exception
	{
		assertTrue(page(), page().contains("<iframe x-wade-uicomponent=\"frame\" name=\"fr2\" id=\"fr2\" style=\"width:100%;height:100%;display:none\" frameborder=\"0\" data-x=\"1\"></iframe>"));
	}

	@Test
	public void frameTitleIsAScriptString() throws Exception
	{
		// Double quotes inside the title are backslash-escaped, so the script string stays valid.
		assertTrue(page(), page().contains("new Wade.Frame(\"fr3\", {autoInit:false,title:\"The \\\"best\\\" page\"});"));
	}

	@Test
	public void redirect() throws Exception
	{
		// The ampersand in parameters is escaped, and an inactive redirect gets e_dis and
		// active="false".
		assertTrue(page(), page().contains("<a href=\"javascript:void(0)\" parameters=\"&amp;a=1\" title=\"Go somewhere\" class=\"link e_dis\" active=\"false\"><span>Go...</span></a>"));
		// an unknown type renders nothing
		assertFalse(page(), page().contains("never shown"));
	}

	@Test
	public void missingNameIsReported() throws Exception
	{
		// There are 18 types and one request each; assertEquals takes the type as its message, so
		// a failure names the component.
		String[] types = { "Hidden", "TextField", "TextArea", "Radio", "Switch", "Select", "Segment", "Star", "Range",
				"Progress", "Scroller", "Suggest", "Frame", "Calendar", "NavBar", "Slide", "Tabset", "Table" };
		for (String type : types)
		{
			Reply reply = get("/app?service=page/V5BaseBad&c=" + type);
			assertEquals(type, true, reply.body.contains("The name parameter of " + type + " must not be null."));
		}
	}

	@Test
	public void repeatedUniqueIdIsReported() throws Exception
	{
		Reply reply = get("/app?service=page/V5BaseBad&c=Dup");
		// The message names the second component, dupB, that tried to reuse the unique id "dup".
		assertTrue(reply.body, reply.body.contains("The unique id \"dup\" of component V5BaseBad/dupB is already used on this page."));
	}
}
