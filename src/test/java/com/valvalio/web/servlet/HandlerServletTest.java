/*
 * Calls the nested BaseHttpHandler subclasses through /handler?clazz=...&method=... on the shared
 * server and checks each reply. A type 0 handler answers with ajax bus JSON built from setAjax. A
 * type 1 handler answers with set content or with text written to a Writer. Failures give result
 * code -1, and other tests cover JSONP callbacks, the POST Referer check, a refusing privilege
 * checker, the browser-cache ETag, and the JS variable and exception endpoints. RecordingLogger,
 * chosen for Echo by a system property, keeps the last log call in static fields that the logging
 * test reads.
 */
package com.valvalio.web.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.Writer;
import java.net.URLEncoder;
import java.util.Map;

import org.junit.Test;

import com.valvalio.common.config.SystemCfg;
import com.valvalio.common.logger.ILogger;
import com.valvalio.test.JettyTestBase;
import com.valvalio.web.BaseContext;
import com.valvalio.web.BaseHttpHandler;
import com.valvalio.web.view.safe.IPrivChecker;
import com.valvalio.web.view.safe.PrivChecker;

public class HandlerServletTest extends JettyTestBase
{
	static
	{
		// The logger is chosen per handler class through the key "logger." plus the class name. It
		// is set when the class loads, so it is present before Echo is first called.
		System.setProperty("logger." + Echo.class.getName(), RecordingLogger.class.getName());
	}

	/** Type 0 handler: answers the ajax bus. */
	public static class Echo extends BaseHttpHandler
	{
		public int getType() { return 0; }

		/**
		 * For name=x the value lands under data, giving {"context":{},"data":{"name":"x"}}.
		 */
		public void echo() throws Exception { setAjax("name", getParameter("name")); }

		public void fail() { throw new IllegalStateException("echo failed"); }

		/**
		 * Opening a session makes the reply carry a Set-Cookie header, which jsVariables reads.
		 */
		public void session() { getSession(true); }
	}

	/** Type 1 handler: answers content. */
	public static class Text extends BaseHttpHandler
	{
		public int getType() { return 1; }

		public void hello() { setContent("hello"); }

		/**
		 * new char[40000] holds only '\0', so the replace yields 40000 'x' characters, a body
		 * larger than the response buffer.
		 */
		public void big() { setContentType("text/html"); setContent(new String(new char[40000]).replace('\0', 'x')); }

		/**
		 * Writer methods get the output writer and the request context. Here the content type is
		 * set before anything is written.
		 */
		public void page(Writer writer, BaseContext context) throws Exception
		{
			setContentType("text/html");
			writer.write("<p>" + context.getParameter("name") + "</p>");
		}

		/**
		 * The error reply replaces the "partial" text written before the throw.
		 */
		public void fail(Writer writer, BaseContext context) throws Exception
		{
			writer.write("partial");
			throw new IllegalStateException("text failed");
		}
	}

	/**
	 * Refuses every check, whatever the privilege type or parameters.
	 */
	public static class Refuse implements IPrivChecker
	{
		public boolean check(String privType, Map<String, String[]> params) { return false; }
	}

	/**
	 * Inherits echo, but the annotation runs Refuse first, so every call fails the privilege
	 * check.
	 */
	@PrivChecker(checker = Refuse.class)
	public static class Guarded extends Echo {}

	public static class Cached extends Echo
	{
		/**
		 * Turning browser caching on gives the reply an ETag and answers a matching If-None-Match
		 * with 304.
		 */
		public boolean enableBrowserCache() { return true; }
	}

	public static class RecordingLogger implements ILogger
	{
		/**
		 * The fields are volatile because the server thread writes them and the test thread reads
		 * them.
		 */
		static volatile Object entity;
		static volatile String subkey;
		static volatile long start, elapsed;

		public void log(Object logEntity, String key, long timeStart, long consumeTime, String logs)
		{
			entity = logEntity; subkey = key; start = timeStart; elapsed = consumeTime;
		}
	}

	static String h(Class<?> clazz, String method)
	{
		// For example, h(Echo.class, "echo") gives
		// "/handler?clazz=com.valvalio.web.servlet.HandlerServletTest$Echo&method=echo", since a
		// nested class name uses '$'.
		return "/handler?clazz=" + clazz.getName() + "&method=" + method;
	}

	@Test
	public void ajaxMethodAnswersBusJsonAndIsLogged() throws Exception
	{
		long before = System.currentTimeMillis();
		Reply reply = get(h(Echo.class, "echo") + "&name=x");
		assertEquals(200, reply.status);
		// Spaces are removed and case is folded, so "text/plain; charset=utf-8" compares equal.
		assertEquals("TEXT/PLAIN;CHARSET=UTF-8", reply.header("Content-Type").replace(" ", "").toUpperCase());
		assertEquals("{\"context\":{},\"data\":{\"name\":\"x\"}}", reply.body);
		assertTrue(RecordingLogger.entity instanceof Echo);
		assertEquals(Echo.class.getName() + ":echo", RecordingLogger.subkey);
		long after = System.currentTimeMillis();
		// the logger gets the start time and the time spent, which ends by the time the reply is read
		assertTrue(RecordingLogger.start >= before && RecordingLogger.start + RecordingLogger.elapsed <= after);
	}

	@Test
	public void contentAndWriterMethods() throws Exception
	{
		assertEquals("hello", get(h(Text.class, "hello")).body);
		Reply reply = get(h(Text.class, "page") + "&name=n");
		assertEquals("<p>n</p>", reply.body);
		assertEquals("TEXT/HTML;CHARSET=UTF-8", reply.header("Content-Type").replace(" ", "").toUpperCase());
		// a body larger than the response buffer keeps its content type too
		assertEquals("TEXT/HTML;CHARSET=UTF-8", String.valueOf(get(h(Text.class, "big")).header("Content-Type")).replace(" ", "").toUpperCase());
	}

	@Test
	public void errorsGiveErrorReply() throws Exception
	{
		// Each case pairs a path with a fragment of the error text; quotes inside the JSON message
		// are escaped. The replace touches only the class name "Echo", never the lower-case
		// method. toString exists on Echo but is not accepted as a handler method.
		String[][] cases = {
			{ "/handler?method=echo", "parameter \\\"clazz\\\" is null" },
			{ "/handler?clazz=" + Echo.class.getName(), "parameter \\\"method\\\" is null" },
			{ h(Echo.class, "echo").replace("Echo", "Missing"), "clazz not found" },
			{ h(String.class, "length"), "clazz is not a handler" },
			{ h(Echo.class, "nothing"), "no such method for clazz" },
			{ h(Echo.class, "toString"), "no such method for clazz" },
			{ h(Echo.class, "fail"), "\"x_resultinfo\":\"echo failed\"" } };
		for (String[] c : cases)
		{
			Reply reply = get(c[0]);
			assertTrue(reply.body, reply.body.startsWith("{\"context\":{\"x_resultcode\":\"-1\""));
			assertTrue(reply.body, reply.body.contains(c[1]));
		}
		// type 1: the error text replaces what the handler had written
		assertEquals("text failed", get(h(Text.class, "fail")).body);
	}

	@Test
	public void debugLevelAddsErrorDetails() throws Exception
	{
		// errorStackLevel is a static setting, and the finally block clears it so later requests
		// get no details.
		SystemCfg.errorStackLevel = "DEBUG";
		try
		{
			String body = get(h(Echo.class, "fail")).body;
			// The error id is 36 upper-case hex digits and hyphens. Because the handler method is
			// called reflectively, the trace starts with InvocationTargetException and names the
			// IllegalStateException inside it.
			assertTrue(body, body.matches(".*\"x_errorid\":\"[0-9A-F-]{36}\",\"x_errorinfo\":\"java.lang.reflect.InvocationTargetException.*IllegalStateException: echo failed.*\"x_errorlevel\":\"DEBUG\".*"));
		}
		finally
		{
			SystemCfg.errorStackLevel = "";
		}
		assertTrue(!get(h(Echo.class, "fail")).body.contains("x_errorid"));
	}

	@Test
	public void callbackWrapsOnlyValidNames() throws Exception
	{
		assertTrue(get(h(Echo.class, "fail") + "&callback=cb.x").body.startsWith("cb.x({\"context\""));
		// A callback that is not a dotted name, such as alert(1), is ignored and the bare JSON is
		// returned.
		String bad = get(h(Echo.class, "fail") + "&callback=" + URLEncoder.encode("alert(1)", "UTF-8")).body;
		assertTrue(bad, bad.startsWith("{\"context\""));
	}

	@Test
	public void postNeedsSameHostReferer() throws Exception
	{
		// A POST is refused with 403 when it has no Referer, when the Referer names another host,
		// or when the host only begins with 127.0.0.1. It passes with 200 when the Referer lies
		// under base.
		assertEquals(403, post(h(Echo.class, "echo"), "name=x").status);
		assertEquals(403, post(h(Echo.class, "echo"), "name=x", "Referer", "http://evil.example/").status);
		assertEquals(403, post(h(Echo.class, "echo"), "name=x", "Referer", "http://127.0.0.1.example/").status);
		assertEquals(200, post(h(Echo.class, "echo"), "name=x", "Referer", base + "/app").status);
	}

	@Test
	public void refusingPrivCheckerGivesErrorReply() throws Exception
	{
		Reply reply = get(h(Guarded.class, "echo") + "&name=x");
		assertTrue(reply.body, reply.body.contains("\"x_resultinfo\":\"服务权限检查未通过\""));
	}

	@Test
	public void browserCacheAnswers304OnMatchingEtag() throws Exception
	{
		Reply first = get(h(Cached.class, "echo"));
		assertEquals(200, first.status);
		// The tag is the same weak release tag the static-resource filters send.
		assertEquals("W/\"1.0.0\"", first.header("Etag"));
		assertEquals(304, get(h(Cached.class, "echo"), "If-None-Match", "W/\"1.0.0\"").status);
	}

	@Test
	public void jsVariables() throws Exception
	{
		Reply init = get("/handler?clazz=com.valvalio.web.BaseHttpHandlerJSVariable&method=init");
		assertEquals("TEXT/JAVASCRIPT;CHARSET=UTF-8", init.header("Content-Type").replace(" ", "").toUpperCase());
		assertTrue(init.body, init.body.startsWith("var releaseNumber=\"1.0.0\",provinceCode=null,webResourcePath=\"\","));
		assertTrue(init.body, init.body.endsWith(";\r\nvar subsys_cfg={};"));

		// The cookie pair runs up to the first ';'. The id is taken after '=' and up to the first
		// '.', so a value like abc.node0 gives abc.
		String cookie = get(h(Echo.class, "session")).header("Set-Cookie").split(";")[0];
		String id = cookie.substring(cookie.indexOf('=') + 1).split("\\.")[0];
		Reply session = get("/handler?clazz=com.valvalio.web.BaseHttpHandlerJSVariable&method=session", "Cookie", cookie);
		// sessionIdFromUrl is false because the id arrived in a cookie.
		assertEquals("var SESSIONID=\"" + id + "\",sessionIdFromUrl=false;\r\n", session.body);
	}

	@Test
	public void exceptionEndpointShowsCodeText() throws Exception
	{
		// A message that starts with '@' is looked up as a code and answered with its text. Plain
		// text is not a known code, so it gets the undefined-error text.
		String path = "/handler?clazz=com.valvalio.web.BaseHttpHandlerException&method=Exception&message=";
		assertTrue(get(path + "@web.security.sign.timeout").body.contains("\"x_resultinfo\":\"请求签名已超时\""));
		assertTrue(get(path + "plain").body.contains("\"x_resultinfo\":\"未定义的错误\""));
	}
}
