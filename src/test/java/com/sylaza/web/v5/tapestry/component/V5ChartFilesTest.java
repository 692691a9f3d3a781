/*
 * Fetches V5ChartFiles and V5ChartNoName from the embedded Jetty server and checks that Export,
 * SimpleExport, Import and SimpleImport each write a script include, a visible button or bar, a
 * hidden input, a float dialog and an init script with their options. V5ChartNoName takes a which
 * parameter that chooses the component rendered without a name, and the tests expect that
 * component's own error message. Every check is a substring search through assertHas, so only the
 * listed fragments are pinned, not the whole markup.
 */
package com.sylaza.web.v5.tapestry.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.valvalio.test.JettyTestBase;

/** Export, SimpleExport, Import and SimpleImport (and a Tree) on V5ChartFiles.html; V5ChartNoName.html leaves out the name. */
public class V5ChartFilesTest extends JettyTestBase
{
	/**
	 * Checks the parts in order and stops at the first one missing; the message shows that part
	 * and then the full body.
	 */
	private static void assertHas(String body, String... parts)
	{
		for (String part : parts)
		{
			assertTrue(part + "\n" + body, body.contains(part));
		}
	}

	@Test
	public void exportWritesButtonDialogAndInitScript() throws Exception
	{
		Reply reply = get("/app?service=page/V5ChartFiles");
		assertEquals(200, reply.status);
		assertHas(reply.body, "<script type=\"text/javascript\" src=\"v5/jcl/ui/component/export/export.js\"></script>",
				"<button type=\"button\" id=\"exp_button\">",
				"<input type=\"hidden\" x-wade-uicomponent=\"export\" id=\"exp\" name=\"exp\" x-visible-element=\"exp_button\">",
				// the dialog: file name without its extension, the given file type
				"<div id=\"exp_float\" class=\"c_float\"", "value=\"report\"", "<li class=\"link on\" idx=\"0\" title=\".csv\" val=\".csv\">",
				"window[\"exp\"] = new Wade.Export(\"exp\", {disabled:false,icoMode:false,pushMode:false,taskId:\"T1\",cond:\"qform\",params:\"a=1\",fileTypes:\".csv\",fileType:\"csv\"});",
				// icoMode: no button; without fileType the Excel types
				"x-visible-element=\"expIco_button_icoexp\"", "<li class=\"link\" idx=\"1\" title=\".xlsx\" val=\".xlsx\">",
				"new Wade.Export(\"expIco\", {disabled:false,icoMode:true,pushMode:false,taskId:\"T2\"});",
				"new Wade.Select(\"expIco_filetype_sel\", {value:\".xls\"");
		// In icoMode the visible element is expIco_button_icoexp, so no element may carry the
		// plain expIco_button id.
		assertFalse(reply.body.contains("id=\"expIco_button\""));
	}

	@Test
	public void simpleExportWritesBarAndInitScript() throws Exception
	{
		Reply reply = get("/app?service=page/V5ChartFiles");
		assertHas(reply.body, "src=\"v5/jcl/ui/component/export/simpleexport.js\"",
				"<span class=\"e_mix e_mix_l\">",
				"x-wade-uicomponent=\"simpleexport\" id=\"sexp\" name=\"sexp\"",
				"<input id=\"sexp_filetype_sel\" name=\"sexp_filetype_sel\" type=\"hidden\" value=\".txt\"/>",
				"<div id=\"sexp_filetype_sel_float\" class=\"c_float\">",
				"window[\"sexp\"] = new Wade.SimpleExport(\"sexp\", {disabled:false,pushMode:false,taskId:\"T3\",fileTypes:\".txt\",fileType:\"txt\"});");
	}

	@Test
	public void classGoesOnceOnEachOfTheFive() throws Exception
	{
		String body = get("/app?service=page/V5ChartFiles").body;
		// The button and tree checks also pin the class to the right elements, not just count it.
		assertHas(body, "id=\"expX_button\" class=\"x\">", "id=\"impX_button\" class=\"x\">",
				"<div x-wade-uicomponent=\"tree\" id=\"treeX\" class=\"x\"></div>");
		// the two more on the outer spans of SimpleExport and SimpleImport
		assertEquals(body, 5, body.split("class=\"x\"", -1).length - 1);
	}

	@Test
	public void exportsWithoutNameFail() throws Exception
	{
		// The which parameter selects the component left without a name; the page is expected to
		// show that component's message rather than the component.
		assertHas(get("/app?service=page/V5ChartNoName&which=Export").body, "The name parameter of Export must not be null.");
		assertHas(get("/app?service=page/V5ChartNoName&which=SimpleExport").body, "The name parameter of SimpleExport must not be null.");
	}

	@Test
	public void importSizesInMegabytes() throws Exception
	{
		Reply reply = get("/app?service=page/V5ChartFiles");
		assertEquals(200, reply.status);
		assertHas(reply.body, "src=\"v5/jcl/plugins/swfupload/swfupload.js\"", "src=\"v5/jcl/ui/component/impt/import.js\"",
				"<button type=\"button\" id=\"imp_button\">",
				"<input type=\"hidden\" x-wade-uicomponent=\"import\" id=\"imp\" name=\"imp\" x-visible-element=\"imp_button\"/></button>",
				"<div id=\"imp_float\" class=\"c_float\"", "<input type=\"file\"",
				// fileSize="10" is 10 MB
				"window[\"imp\"] = new Wade.Import(\"imp\", {disabled:false,auto:false,icoMode:false,pushMode:false,taskId:\"T4\",fileSize:10485760,fileTypes:\".csv\"});");
	}

	@Test
	public void simpleImportDefaultsTo30Megabytes() throws Exception
	{
		Reply reply = get("/app?service=page/V5ChartFiles");
		assertHas(reply.body, "src=\"v5/jcl/ui/component/impt/simpleimport.js\"",
				"<input id=\"simp\" name=\"simp\" type=\"hidden\"/>",
				// fileSize="1.5" is not a whole number: the default 30 MB; fileType xls: both Excel types
				"window[\"simp\"] = new Wade.SimpleImport(\"simp\", {disabled:false,auto:false,pushMode:false,taskId:\"T5\",fileSize:31457280,fileTypes:\".xls;.xlsx\"});");
	}

	@Test
	public void importsWithoutNameFail() throws Exception
	{
		// The same check as for the exports, for the two import components.
		assertHas(get("/app?service=page/V5ChartNoName&which=Import").body, "The name parameter of Import must not be null.");
		assertHas(get("/app?service=page/V5ChartNoName&which=SimpleImport").body, "The name parameter of SimpleImport must not be null.");
	}
}
