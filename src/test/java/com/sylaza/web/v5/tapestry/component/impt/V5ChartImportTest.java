package com.sylaza.web.v5.tapestry.component.impt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.valvalio.test.JettyTestBase;

/** Import and SimpleImport on V5ChartFiles.html; V5ChartNoName.html leaves out the name. */
public class V5ChartImportTest extends JettyTestBase
{
	private static void assertHas(String body, String... parts)
	{
		for (String part : parts)
		{
			assertTrue(part + "\n" + body, body.contains(part));
		}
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
	public void withoutNameTheyFail() throws Exception
	{
		assertHas(get("/app?service=page/V5ChartNoName&which=Import").body, "The name parameter of Import must not be null.");
		assertHas(get("/app?service=page/V5ChartNoName&which=SimpleImport").body, "The name parameter of SimpleImport must not be null.");
	}
}
