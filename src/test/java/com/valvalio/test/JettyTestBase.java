package com.valvalio.test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.util.resource.ResourceCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

/**
 * Starts the web application (the test pages in src/test/webapp, the web root the page lookup walks, plus src/main/webapp) once per
 * test class in an embedded Jetty on a free port of 127.0.0.1.
 */
public abstract class JettyTestBase
{
	protected static Server server;
	protected static String base;
	/** Session cookie sent with every request once set (see login). */
	protected static String cookie;

	@BeforeClass
	public static void startServer() throws Exception
	{
		server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(0);
		server.addConnector(connector);
		WebAppContext webapp = new WebAppContext();
		webapp.setContextPath("/");
		webapp.setBaseResource(new ResourceCollection(new String[] {"src/test/webapp", "src/main/webapp"}));
		webapp.setDescriptor("src/main/webapp/WEB-INF/web.xml");
		// the session filter lets test pages and handlers through; /attach and /impexp still need a login
		webapp.addOverrideDescriptor("src/test/resources/test-web.xml");
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		base = "http://127.0.0.1:" + connector.getLocalPort();
	}

	@Before
	public void forgetSession()
	{
		cookie = null;
	}

	@AfterClass
	public static void stopServer() throws Exception
	{
		server.stop();
	}

	/** One HTTP exchange: status, headers and the (gunzipped) body. */
	public static class Reply
	{
		public int status;
		public HttpURLConnection conn;
		public String body;

		public String header(String name)
		{
			return conn.getHeaderField(name);
		}
	}

	protected static Reply get(String path, String... headers) throws Exception
	{
		return request("GET", path, null, headers);
	}

	protected static Reply post(String path, String form, String... headers) throws Exception
	{
		return request("POST", path, form.getBytes("UTF-8"), headers);
	}

	/** headers: name, value, name, value, ... */
	protected static Reply request(String method, String path, byte[] body, String... headers) throws Exception
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
		conn.setRequestMethod(method);
		conn.setInstanceFollowRedirects(false);
		boolean contentType = false;
		if (cookie != null) conn.setRequestProperty("Cookie", cookie);
		for (int i = 0; i + 1 < headers.length; i += 2)
		{
			conn.setRequestProperty(headers[i], headers[i + 1]);
			contentType |= "Content-Type".equalsIgnoreCase(headers[i]);
		}
		if (body != null)
		{
			conn.setDoOutput(true);
			if (!contentType) conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}
		Reply reply = new Reply();
		reply.conn = conn;
		reply.status = conn.getResponseCode();
		InputStream in = reply.status >= 400 ? conn.getErrorStream() : conn.getInputStream();
		byte[] bytes = in == null ? new byte[0] : readAll(in);
		if ("gzip".equals(conn.getContentEncoding()) && bytes.length > 0)
		{
			bytes = readAll(new GZIPInputStream(new java.io.ByteArrayInputStream(bytes)));
		}
		reply.body = new String(bytes, "UTF-8");
		return reply;
	}

	/** Logs in through the Home page form; returns the reply (Main) and keeps the session cookie. */
	protected static Reply login(String user) throws Exception
	{
		Reply home = get("/app");
		StringBuilder form = new StringBuilder();
		Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(home.body);
		while (hidden.find()) form.append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8")).append('&');
		Matcher text = Pattern.compile("<input type=\"text\" name=\"([^\"]*)\"").matcher(home.body);
		text.find();
		Reply main = post("/app", form + text.group(1) + "=" + user, "Referer", base + "/app");
		cookie = main.header("Set-Cookie").split(";")[0];
		return main;
	}

	protected static byte[] readAll(InputStream in) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
		in.close();
		return out.toByteArray();
	}
}
