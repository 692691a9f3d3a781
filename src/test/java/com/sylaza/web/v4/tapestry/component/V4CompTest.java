/*
 * Integration tests against the running app. Each test requests a V4Comp page and checks that
 * given fragments appear in the returned markup. Most tests also open V4CompBad with a case
 * parameter and check that the page shows the expected error message. The tree test parses the
 * JSON from ajax calls to loadTree.
 */
package com.sylaza.web.v4.tapestry.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONObject;

import org.junit.Test;

import com.valvalio.test.JettyTestBase;

/** The v4 export ... upload components on the V4Comp test pages. */
public class V4CompTest extends JettyTestBase
{
	private static String page(String name) throws Exception
	{
		// name can carry more query text, e.g. "V4CompBad&case=guide" adds a case parameter.
		Reply reply = get("/app?service=page/" + name);
		// The body is used as the failure message, so a failing status shows the page that came
		// back.
		assertEquals(reply.body, 200, reply.status);
		return reply.body;
	}

	private static void has(String body, String... parts)
	{
		for (String part : parts)
		{
			// Substring checks only: neither the order of the parts nor the text between them is
			// checked.
			assertTrue(part + " in " + body, body.contains(part));
		}
	}

	/** The page with the error message the named V4CompBad case renders. */
	private static void fails(String bad, String message) throws Exception
	{
		// Error pages must also come back with status 200, since page asserts it before these
		// checks.
		has(page("V4CompBad&case=" + bad), "<h1>Error</h1>", message);
	}

	@Test
	public void exportAndImport() throws Exception
	{
		// Expected text is written as the markup writer escapes it, e.g. & inside an attribute
		// becomes &amp;.
		has(page("V4CompExport"), "window.Export_exp=Wade.Export('exp');", "id=\"exportingexp\"",
				"id=\"exportButtonexp\"", "filePath=\"out/x\"", "id=\"exportConfigexp\"",
				"showExportConfig('svc','impexp','a=1&amp;model=m1')",
				"var imp_Comp_data={fileSize:\"10\",serviceName:\"svc\"", "filePath:\"data/in\"",
				"servletName:\"impexp\",fileType:\"csv\",fileTypes:\"*.csv\"",
				"window.imp_Comp = Wade.importFile('imp_Comp',imp_Comp_data);", "onclick=\"imp_Comp.init()\"",
				"onclick=\"imp_Comp.show()\"");
		fails("import", "Param filePath @Import includes illegal characters");
	}

	@Test
	public void guideSteps() throws Exception
	{
		// The steps come from getSteps: "Two," gives an empty anchor, hence href="". The script
		// fragment needs the exact \r\n line break.
		has(page("V4CompGuide"), "<div id=\"g1\" class=\"c_guide\">", "<li class=\"first\"><a href=\"#s1\">One</a></li>",
				"<li class=\"active\"><a href=\"\">Two</a></li>", "<li class=\"last\"><a href=\"#s3\">Three</a></li>",
				"Wade(function(){\r\nwindow.Guide_g1=new Wade.guide('g1');");
		// a step without an anchor key renders without a link target
		has(page("V4CompBad&case=guide"), "<li class=\"first last\"><a>Only</a></li>");
	}

	@Test
	public void panelWithContentAndFrame() throws Exception
	{
		has(page("V4CompPanel"), "<div id=\"p1\" name=\"p1\" style=\"width:200px;height:100%;\"",
				"panel_title=\"First\" active=\"true\" class=\"c_acc c_acc-on\"", "content one",
				"<iframe id=\"pf\" name=\"pf\" frameborder=\"no\" page=\"Main\" listener=\"show\" params=\"a=1\"",
				"window.Panel_p1= Wade.panel(\"p1\");");
		fails("panel", "Panel:component name is required");
	}

	@Test
	public void printButton() throws Exception
	{
		has(page("V4CompPrint"), "window.Print_pr= Wade.print('pr','T1','2','null');",
				"onclick=\"window.Print_pr.printPage(undefined,'Main','show','')\"", "<span>\u6253\u5370</span>");
		fails("print", "Param code or version @Print must be exist");
	}

	@Test
	public void searchPresetData() throws Exception
	{
		// The preset data is the two getOptions rows in their original order, written as JSON.
		has(page("V4CompSearch"), "<input type=\"hidden\" name=\"s1v\" id=\"s1v\">", "id=\"s1\"", "value=\"find\"",
				"window.Search_s1.setSearchData(new Wade.DatasetList([{\"TEXT\":\"Red\",\"VALUE\":\"r\"},{\"TEXT\":\"Blue\",\"VALUE\":\"b\"}]));",
				"window.Search_s2=Wade.Search('s2','V4CompSearch','queryData',{dynamic:\"false\"});window.Search_s2.getAjaxData();");
	}

	@Test
	public void tableHeadsAndColumns() throws Exception
	{
		// The select head's options string is built from the same two getOptions rows.
		has(page("V4CompTable"), "<table selected=\"-1\" name=\"T_Table\" id=\"t1\">", "<th col=\"ID\" type=\"input\">Id</th>",
				"<th col=\"COLOR\" options=\"Red&#9679;r&#9675;Blue&#9679;b\" type=\"select\">Color</th>",
				"<td type=\"default\">r", "<td type=\"default\" class=\"c\">Red", "<td type=\"default\">b",
				"<td type=\"default\" class=\"c\">Blue", "<td type=\"sum\">TotalSum",
				"window.Table_t1 = new Wade.table('t1', {'row_click_event':onRow,'name':'Table_t1'});");
		fails("table", "TableHead of type datefield needs a desc parameter");
	}

	@Test
	public void popupHeadReadOnlyAlone() throws Exception
	{
		has(page("V4CompTable"), "isReadOnly=\"true\" type=\"popup\">Pick</th>");
	}

	@Test
	public void tableColumnTakesEachRowsBody() throws Exception
	{
		has(page("V4CompTable"), "<td type=\"default\" x=\"b\">r", "<td type=\"default\" x=\"b\">b");
	}

	@Test
	public void tabsetWithContentAndFrame() throws Exception
	{
		has(page("V4CompTabset"), "<div id=\"tabs1\" x-tabset=\"tabs1\">", "<div id=\"tabs1_content\"",
				"tab_title=\"First\" active=\"true\" style=\"display:none\">tab one</div>",
				"x-tabset-it=\"iframe\" tab_title=\"Second\" active=\"false\" frameborder=\"no\" page=\"Main\" listener=\"show\"",
				"window.tabs1=Wade.tabset(\"tabs1\");", "return check();");
		fails("tabset", "Tabset:component id is required");
	}

	@Test
	public void tabsetAndTreeWithExplicitId() throws Exception
	{
		// Matches the tab character between the tabset div and its tab div exactly.
		has(page("V4CompTabset"), "<div id=\"sideTabs\" x-tabset=\"sideTabs\">\t<div id=\"sideTabs_tab\"",
				"<div id=\"sideTabs_content\"");
		has(page("V4CompTree"), "<div id=\"staffTree_ct\"></div>");
	}

	@Test
	public void treeAndNodeData() throws Exception
	{
		has(page("V4CompTree"), "<div id=\"tree1_ct\"></div>",
				"window.tree1=Wade.tree(\"tree1\",{iconDir:\"\",isShowCheckBox:false,checkBoxName:\"tree1\",checkBoxType:\"checkbox\",isSearch:false,isFolder:false,isAsync:false,page:\"V4CompTree\",listener:\"loadTree\"});",
				"window.tree1.setParam(k,v);", "window.tree1.init();");
		// top nodes given as b(2), c(3), a(1): sorted by order, then numbered from 0
		JSONObject top = JSONObject.fromObject(get("/app?service=ajax&page=V4CompTree&listener=loadTree").body).getJSONObject("data");
		assertEquals(3, top.size());
		// Reading the orders by key a, b, c and getting "0,1,2" shows a, given last with order 1,
		// now comes first.
		assertEquals("0,1,2", top.getJSONObject("a").getString("order") + "," + top.getJSONObject("b").getString("order")
				+ "," + top.getJSONObject("c").getString("order"));
		assertEquals("a\u25cfa1", top.getJSONObject("a").getJSONObject("childNodes").getJSONObject("a1").getString("dataid"));
		// children of a checked parent in checkbox mode come checked, with the parent's dataid chained
		JSONObject children = JSONObject.fromObject(get("/app?service=ajax&page=V4CompTree&listener=loadTree&Tree_Parent_NodeID=a"
				+ "&Tree_Parent_DataID=a&Tree_CheckBoxType=checkbox&Tree_Parent_isChecked=true").body).getJSONObject("data");
		assertEquals(2, children.size());
		JSONObject ab = children.getJSONObject("ab");
		// "ab" was built with COUNT 1, hence haschild true; as the second row it has order 1.
		assertEquals("a\u25cfab true true 1", ab.getString("dataid") + " " + ab.getString("checked") + " "
				+ ab.getString("haschild") + " " + ab.getString("order"));
	}

	@Test
	public void treeTableRows() throws Exception
	{
		String body = page("V4CompTreeTable");
		has(body, "treetable.js", "nodeId=\"root\" idValue=\"NODE\"", "class=\"level level-1 fold\"",
				"parentNodeId=\"root\" nodeId=\"c1\"", "parentNodeId=\"root\" nodeId=\"c2\"", ">Child 2</a>",
				"window.Table_tt = new Wade.treetable('tt', {'column_tree_node_index':'ID','column_tree_node_name':'TEXT','name':'Table_tt'});");
		// Splitting on the marker and subtracting one counts how often it appears: the two leaves
		// c1 and c2.
		assertEquals(2, body.split("class=\"level level-1 file\"").length - 1);
		// the root's parent id is null
		has(body, "parentNodeId=\"\" nodeId=\"root\"");
		fails("treetable", "The columnName parameter of TreeTableColumn must not be empty.");
		// With col=ID the column name check passes, so the listener check fails next.
		fails("treetable&col=ID", "The listener parameter of TreeTableColumn must not be null.");
	}

	@Test
	public void uploads() throws Exception
	{
		has(page("V4CompUpload"), "onclick=\"javascript:Wade.uploadFile('#up1')\"",
				"id=\"UPLOAD_up1\" name=\"UPLOAD_up1\" value=\"&#24050;&#36873;&#25321;2&#20010;&#25991;&#20214;\"",
				"<input type=\"hidden\" id=\"up1\" name=\"up1\" desc=\"\" value=\"f1,f2\" filePath=\"a/b\" fileSize=\"10\"",
				"<i class=\"e_ico-xls\"></i>x.xls", "<input id=\"su1_filename\" name=\"su1_filename\" type=\"hidden\" desc=\"\" value=\"x.xls\"/>",
				"var simpleUpload_data_su1={filePath:\"\",fileSize:\"30\",", "window.SimpleUpload_su1.init();");
		fails("upload&path=/a", "Param filePath @Upload includes illegal characters");
		// Six path segments are over the directory limit; the earlier case fails on the leading
		// slash.
		fails("upload&path=a/b/c/d/e/f", "Param filePath @Upload includes too many directories");
	}

	@Test
	public void uploadPageInitialUpload() throws Exception
	{
		// fileSize 999, fileLimit "x" and fileDelete "maybe" are not accepted and fall back to 30,
		// 30 and true, as asserted below.
		String body = page("v4:UploadPage&listener=initialUpload&uploadField=up1&fileSize=999&fileLimit=x&fileDelete=maybe");
		// The JSON is written into the page with quotes escaped as &quot;, so they are restored
		// before matching.
		has(body.replace("&quot;", "\""), "\"uploadField\":\"up1\"", "\"fileSize\":\"30\"", "\"fileLimit\":\"30\"",
				"\"fileDelete\":\"true\"", "\"fileTypes\":\"*.*\"", "\"fileTypesDesc\":\"All Files\"");
	}
}
