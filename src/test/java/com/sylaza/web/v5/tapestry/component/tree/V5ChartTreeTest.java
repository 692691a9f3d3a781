/*
 * Checks the Tree component on V5ChartTree: the markup and config script of a full page render,
 * the inline form written by an ajax partial render, and the node JSON that V5ChartPage.loadTree
 * returns through the ajax service. nodes() calls that listener with optional Tree_* parameters
 * and returns the data object, keyed by node id. The last test renders a page whose tree has no
 * name and expects the error text in the body.
 */
package com.sylaza.web.v5.tapestry.component.tree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valvalio.test.JettyTestBase;

/** Tree on V5ChartTree.html; its listener loadTree answers the node requests through the ajax service. */
public class V5ChartTreeTest extends JettyTestBase
{
	private static JsonObject nodes(String query) throws Exception
	{
		// query is appended unchanged, so it must be empty or start with an ampersand.
		Reply reply = get("/app?service=ajax&page=V5ChartTree&listener=loadTree" + query);
		assertEquals(reply.body, 200, reply.status);
		return JsonParser.parseString(reply.body).getAsJsonObject().getAsJsonObject("data");
	}

	@Test
	public void treeWritesContainerAndConfigScript() throws Exception
	{
		String body = get("/app?service=page/V5ChartTree").body;
		assertTrue(body, body.contains("<script type=\"text/javascript\" src=\"v5/jcl/ui/component/tree/tree.js\"></script>"));
		assertTrue(body, body.contains("<div x-wade-uicomponent=\"tree\" id=\"tree1\" class=\"c_tree\"></div>"));
		assertTrue(body, body.contains("window[\"tree1\"] = new Wade.Tree(\"tree1\",{isShowCheckBox:true,checkBoxName:\"tree1\",checkBoxType:\"radio\","
				+ "isSearch:false,isFolder:false,isAsync:true,isNodataWarning:false,page:\"V5ChartTree\",listener:\"loadTree\",params:{\"a\":\"1\"}});\n}\n"
				+ "window[\"tree1\"].init();"));
		// tree2 has nothing to load from, so init is dropped
		assertFalse(body, body.contains("window[\"tree2\"].init();"));
	}

	@Test
	public void ajaxRenderEmptiesTheTreeInline() throws Exception
	{
		// partids=trees asks the ajax service for that part only; there the script tag is followed
		// directly by the div, and each tree is emptied before init is called again.
		String body = get("/app?service=ajax&page=V5ChartTree&partids=trees").body;
		assertTrue(body, body.contains("<script type=\"text/javascript\" src=\"v5/jcl/ui/component/tree/tree.js\"></script>\n<div"));
		assertTrue(body, body.contains("window[\"tree1\"].empty();\nwindow[\"tree1\"].init();"));
	}

	@Test
	public void rootNodesSortedByOrder() throws Exception
	{
		// Without Tree_* parameters loadTree builds the three root rows, so the answer holds ids
		// 1, 2 and 3.
		JsonObject data = nodes("");
		assertEquals(3, data.size());
		JsonObject three = data.getAsJsonObject("3");
		assertEquals("node 3", three.get("text").getAsString());
		assertEquals("3", three.get("dataid").getAsString());
		// Node 3 has ORD 3 but is sent with order 2, so the order sent to the client is not the
		// raw ORD value.
		assertEquals("2", three.get("order").getAsString());
		// haschild follows the KIDS column: node 3 has 2 kids and gives true, node 1 has 0 and
		// gives false.
		assertEquals("true", three.get("haschild").getAsString());
		assertEquals("false", data.getAsJsonObject("1").get("haschild").getAsString());
		assertEquals("false", three.get("checked").getAsString());
	}

	@Test
	public void childLoadFromTreeParameters() throws Exception
	{
		// Tree_Parent_NodeID=2 makes loadTree prefix the ids, so the children are 2.3, 2.2 and
		// 2.1.
		JsonObject data = nodes("&Tree_ID=tree1&Tree_Parent_NodeID=2&Tree_Parent_DataID=p&Tree_IsShowCheckBox=true"
				+ "&Tree_CheckBoxType=checkbox&Tree_Parent_isChecked=true");
		JsonObject child = data.getAsJsonObject("2.1");
		// The child's dataid joins the parent's data id p and the node id with a separator
		// character.
		assertEquals("p\u25cf2.1", child.get("dataid").getAsString());
		// a checked parent checks its children in checkbox mode
		assertEquals("true", child.get("checked").getAsString());
		assertEquals("true", child.get("showcheck").getAsString());
		// The same checked parent in radio mode leaves the child unchecked.
		assertEquals("false", nodes("&Tree_Parent_NodeID=2&Tree_CheckBoxType=radio&Tree_Parent_isChecked=true")
				.getAsJsonObject("2.1").get("checked").getAsString());
	}

	@Test
	public void withoutNameItFails() throws Exception
	{
		// Here the which parameter selects Tree, and the body must carry the error about the
		// missing name parameter.
		String body = get("/app?service=page/V5ChartNoName&which=Tree").body;
		assertTrue(body, body.contains("The name parameter of Tree must not be null."));
	}
}
