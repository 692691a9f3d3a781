/*
 * Drives the /attach file servlet on the shared server, logging in as fileUser before each test.
 * When the class loads, a temporary folder becomes the local file store and src/test/webapp
 * becomes the static URL. The upload helper posts a hand-built multipart body with two files. The
 * ids it returns feed the query, download, show, delete and downloadbytes actions. The downloadweb
 * and downloadstatic actions read webapp files, with checks on path and file type.
 */
package com.valvalio.web.servlet.file;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.Before;
import org.junit.Test;

import com.valvalio.test.JettyTestBase;

public class FileServletTest extends JettyTestBase
{
	/**
	 * Uploaded files are stored here, under their filePath folder and named by their id.
	 */
	static File root;

	static
	{
		try
		{
			root = Files.createTempDirectory("FileStore").toFile();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
		// Both properties are set when the class loads, before any test sends a request.
		System.setProperty("fileman.local.path", root.getPath());
		// A file: URI of the webapp folder, so downloadstatic reads the same FileWeb.txt that
		// downloadweb serves.
		System.setProperty("static.ftp.url", new File("src/test/webapp").getAbsoluteFile().toURI().toString());
	}

	@Before
	public void signIn() throws Exception
	{
		login("fileUser");
	}

	/** Uploads FileA.txt and FileB.png under filePath docs; returns their ids. */
	static String[] upload() throws Exception
	{
		// The ids come back in part order, so index 0 is FileA.txt and index 1 is FileB.png.
		JSONArray ids = JSONObject.fromObject(upload("docs")).getJSONObject("data").getJSONArray("fileId");
		return new String[] {ids.getString(0), ids.getString(1)};
	}

	static String upload(String filePath) throws Exception
	{
		String b = "----FileBoundary";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// Each part opens with "--" and the boundary, the body closes with the boundary followed
		// by "--", and multipart lines end in CRLF.
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"f1\"; filename=\"FileA.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n0123456789\r\n--" + b + "\r\n"
				+ "Content-Disposition: form-data; name=\"f2\"; filename=\"FileB.png\"\r\n"
				+ "Content-Type: image/png\r\n\r\nPNGDATA\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		return request("POST", "/attach?action=upload&filePath=" + filePath, body.toByteArray(),
				"Content-Type", "multipart/form-data; boundary=" + b).body;
	}

	@Test
	public void uploadStoresBothFilesUnderFilePathAndQueryFindsThem() throws Exception
	{
		String[] ids = upload();
		// The stored file is named by its id, not by its original name.
		assertTrue(new File(root, "docs/" + ids[0]).isFile());
		assertEquals("PNGDATA", new String(Files.readAllBytes(new File(root, "docs/" + ids[1]).toPath()), "UTF-8"));
		JSONObject data = JSONObject.fromObject(get("/attach?action=query&fileId=" + ids[0] + "," + ids[1]).body)
				.getJSONObject("data");
		assertEquals("FileA.txt", data.getJSONObject(ids[0]).getString("fileName"));
		assertEquals("FileB.png", data.getJSONObject(ids[1]).getString("fileName"));
	}

	@Test
	public void uploadThatFailsToParseIsAnError() throws Exception
	{
		// The body stops inside a part with no closing boundary, so parsing fails and the reply
		// ends with the parser's message.
		String cut = "--b\r\nContent-Disposition: form-data; name=\"f\"; filename=\"a.txt\"\r\n\r\nabc";
		String body = request("POST", "/attach?action=upload", cut.getBytes("UTF-8"), "Content-Type", "multipart/form-data; boundary=b").body;
		assertTrue(body, body.endsWith("Stream ended unexpectedly"));
	}

	@Test
	public void downloadSendsAttachmentWithRealName() throws Exception
	{
		Reply r = get("/attach?action=download&fileId=" + upload()[0]);
		assertEquals("0123456789", r.body);
		assertTrue(r.header("Content-Disposition").startsWith("attachment; filename=\"FileA.txt\""));
		assertEquals("file 0 does not exist", get("/attach?action=download&fileId=0").body);
	}

	@Test
	public void showSendsInlineWithTypeOfExtension() throws Exception
	{
		Reply r = get("/attach?action=show&fileId=" + upload()[1]);
		assertEquals("PNGDATA", r.body);
		assertEquals("image/png", r.header("Content-Type"));
		assertEquals("inline", r.header("Content-Disposition"));
	}

	@Test
	public void deleteRemovesFilesAndFailsForUnknownIds() throws Exception
	{
		String[] ids = upload();
		JSONObject context = JSONObject.fromObject(get("/attach?action=delete&fileId=" + ids[0] + "," + ids[1]).body)
				.getJSONObject("context");
		assertEquals("0", context.getString("x_resultcode"));
		assertFalse(new File(root, "docs/" + ids[0]).exists());
		context = JSONObject.fromObject(get("/attach?action=delete&fileId=" + ids[0]).body).getJSONObject("context");
		assertEquals("can't delete files: " + ids[0], context.getString("x_resultinfo"));
	}

	@Test
	public void downloadBytesHonoursRange() throws Exception
	{
		String id = upload()[0];
		// Range ends are inclusive: "0123456789" from byte 2 to byte 5 gives "2345", and "7-" runs
		// to the end, giving "789".
		assertEquals("2345", get("/attach?action=downloadbytes&fileId=" + id, "Range", "bytes=2-5").body);
		assertEquals("789", get("/attach?action=downloadbytes&fileId=" + id, "Range", "bytes=7-").body);
	}

	@Test
	public void filePathLeavingTheFolderIsRefused() throws Exception
	{
		// The encoded forms are ../x, /x and \x, since %2F is '/' and %5C is '\'. The servlet
		// answers each with status 500.
		for (String path : new String[] {"..%2Fx", "%2Fx", "%5Cx"})
			assertEquals(path, 500, get("/attach?action=downloadweb&filePath=" + path).status);
		// ".." alone passes the servlet's check; the store refuses it
		assertTrue(upload("..").startsWith("illegal file path"));
	}

	@Test
	public void downloadWebSendsAllowedTypesOnly() throws Exception
	{
		Reply r = get("/attach?action=downloadweb&filePath=FileWeb.txt");
		assertEquals("FileWeb test data\n", r.body);
		assertTrue(r.header("Content-Disposition").startsWith("attachment; filename=\"FileWeb.txt\""));
		// Anything under WEB-INF, a blank path and the .page type are each refused with their own
		// text.
		assertEquals("Downloadweb can not access files in directory WEB-INF.",
				get("/attach?action=downloadweb&filePath=WEB-INF/web.txt").body);
		assertEquals("FilePath is blank.", get("/attach?action=downloadweb&filePath=").body);
		assertEquals("The requested file type(page) is not allowed",
				get("/attach?action=downloadweb&filePath=FileWeb.page").body);
	}

	@Test
	public void downloadStaticReadsFromStaticUrl() throws Exception
	{
		assertEquals("FileWeb test data\n", get("/attach?action=downloadstatic&filePath=FileWeb.txt").body);
		// downloadstatic refuses the same three cases with its own messages; the last of them
		// names the type page.
		assertTrue(get("/attach?action=downloadstatic&filePath=WEB-INF/web.txt").body.startsWith("非法的静态资源地址!!"));
		assertTrue(get("/attach?action=downloadstatic&filePath=").body.startsWith("非法的静态资源路径!"));
		assertTrue(get("/attach?action=downloadstatic&filePath=FileWeb.page").body.startsWith("非法的文件类型!page"));
	}
}
