/*
 * Runs SessionVerifyFilter in the shared Jetty server with the mappings of FilterSessionWeb.xml,
 * which are applied once for the class. Over HTTP it checks three things: which targets are
 * refused before login, which are exempt, and that after a login they all pass. A refused page,
 * servlet or import/export request is redirected to the exception page, and a refused handler
 * request to the exception handler. A refused ajax call gets a callback-wrapped login-timeout
 * context instead. The last test calls the filter directly on reflective proxies of the servlet
 * types, and re-enters doFilter while a handler request is still being checked.
 */
package com.valvalio.web.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;
import org.junit.Test;

import com.valvalio.test.JettyTestBase;

/** SessionVerifyFilter with the mappings of FilterSessionWeb.xml. */
public class FilterSessionTest extends JettyTestBase
{
	/**
	 * The descriptors are read when the context starts, so the webapp is stopped, given the
	 * override, and started again; every test in the class then sees the filter mappings.
	 */
	@BeforeClass
	public static void mapSessionFilter() throws Exception
	{
		WebAppContext webapp = (WebAppContext) server.getHandler();
		webapp.stop();
		webapp.addOverrideDescriptor("src/test/resources/FilterSessionWeb.xml");
		webapp.start();
	}

	/** The refusal redirects to location, and following it shows a reply containing shown. */
	private static void assertRefused(String path, String location, String shown) throws Exception
	{
		Reply reply = get(path);
		// The path is the assertion message, so a failure names the refused target.
		assertEquals(path, 302, reply.status);
		assertTrue(reply.header("Location"), reply.header("Location").endsWith(location));
		// The Location header is absolute, so cutting off the length of base leaves the path that
		// get expects, for example "/?service=page/Exception".
		Reply landed = get(reply.header("Location").substring(base.length()));
		assertTrue(path + ": " + landed.body, landed.body.contains(shown));
	}

	@Test
	public void withoutLoginProtectedTargetsAreRefused() throws Exception
	{
		String error = "<h1>Error</h1>";
		// Page targets, whether asked through the app servlet or under /page/, land on the
		// exception page, which shows the error heading.
		assertRefused("/app?service=page/Main", "/?service=page/Exception", error);
		assertRefused("/page/Main", "/?service=page/Exception", error);
		// A refused handler call goes to the exception handler, not the exception page, and its
		// JSON reply carries result code -1. The redirect is expected whatever class is named.
		assertRefused("/handler?clazz=FilterNone&method=x",
				"/handler?clazz=com.valvalio.web.BaseHttpHandlerException&method=Exception", "\"x_resultcode\":\"-1\"");
		assertRefused("/impexp", "/?service=page/Exception", error);
		// An ajax call is not redirected: it is answered in place, wrapped in the given callback
		// cb, with result code -1 and the login-timeout text.
		Reply ajax = get("/app?service=ajax&page=Main&callback=cb");
		assertTrue(ajax.body, ajax.body.startsWith("cb({\"context\":{\"x_resultcode\":\"-1\",\"x_resultinfo\":\"Login Timeout\""));
	}

	@Test
	public void exemptPagesAndHandlersPass() throws Exception
	{
		// The bare app path shows the login page, and the exception page and the JS variable
		// handler are exempt, so all three answer without a session.
		assertTrue(get("/app").body.contains("<h1>Login</h1>"));
		assertTrue(get("/app?service=page/Exception&message=x").body.contains("<h1>Error</h1>"));
		assertTrue(get("/handler?clazz=com.valvalio.web.BaseHttpHandlerJSVariable&method=init").body.startsWith("var releaseNumber="));
	}

	@Test
	public void afterLoginEverythingPasses() throws Exception
	{
		// Each later get is expected to carry the session this login opened, since every reply
		// then names filterUser.
		Reply login = login("filterUser");
		assertTrue(login.body, login.body.contains("User: filterUser"));
		assertTrue(get("/app?service=page/Main").body.contains("User: filterUser"));
		assertTrue(get("/page/Main").body.contains("User: filterUser"));
		Reply handler = get("/handler?clazz=FilterNone&method=x");
		// Only the absence of a refusal redirect is checked; whatever the handler itself answers
		// is accepted.
		assertTrue(handler.status + handler.body, handler.status != 302);
		assertTrue(get("/impexp").status != 302);
	}

	/** A proxy of type: getX() answers answers[X], getParameter(n) answers[n]; sendRedirect adds to answers["redirects"]. */
	static <T> T fake(Class<T> type, final Map<String, Object> answers)
	{
		// Each call on the proxy is answered from answers. getParameter looks up its argument, and
		// any other method looks up its name minus the first three characters, so getServletPath
		// reads "ServletPath" and setContentType reads "ContentType". A missing key gives null,
		// which fails with NullPointerException for a method with a primitive result.
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, new InvocationHandler()
		{
			@SuppressWarnings("unchecked")
			public Object invoke(Object proxy, Method method, Object[] args)
			{
				String name = method.getName();
				// Redirect targets are added to the list kept under "redirects", so that list must
				// be in answers before a response proxy is used.
				if (name.equals("sendRedirect")) ((List<Object>) answers.get("redirects")).add(args[0]);
				// For sendRedirect the lookup key "dRedirect" is absent, so it returns null, and
				// so does chain.doFilter, so a passed request goes no further.
				return answers.get(name.equals("getParameter") ? args[0] : name.substring(3));
			}
		}));
	}

	static HttpServletRequest request(String servletPath, String query)
	{
		Map<String, Object> answers = new HashMap<String, Object>();
		answers.put("ServletPath", servletPath);
		answers.put("RequestURI", servletPath);
		answers.put("QueryString", query);
		answers.put("Method", "GET");
		answers.put("CharacterEncoding", "UTF-8");
		// Each pair is split on '=' to become a parameter, so "service=page/Main" answers
		// getParameter("service") with "page/Main". A pair without '=' fails with
		// ArrayIndexOutOfBoundsException, and a value containing '=' keeps only its part before
		// that sign.
		for (String pair : query.split("&")) answers.put(pair.split("=")[0], pair.split("=")[1]);
		return fake(HttpServletRequest.class, answers);
	}

	/** A page request passing the shared filter while a handler request is checked leaves that request's refusal alone. */
	@Test
	public void requestsPassingTogetherEachGetTheirOwnRefusal() throws Exception
	{
		// The response, chain and config proxies share this one map, so the redirects of both
		// requests land in the same list in the order they happen.
		Map<String, Object> answers = new HashMap<String, Object>();
		final List<Object> redirects = new ArrayList<Object>();
		answers.put("redirects", redirects);
		final HttpServletResponse response = fake(HttpServletResponse.class, answers);
		final FilterChain chain = fake(FilterChain.class, answers);
		// The override runs a page request through this same filter instance in the middle of
		// checking the handler request, then resumes the outer check.
		SessionVerifyFilter filter = new SessionVerifyFilter()
		{
			public String getClazzName(HttpServletRequest request)
			{
				try
				{
					// a page request passes the same filter while the handler request is checked
					doFilter(request("/app", "service=page/Main"), response, chain);
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
				// The handler check goes on only after the nested page request has been refused.
				return super.getClazzName(request);
			}
		};
		// The config proxy answers null for every init parameter, because answers holds no such
		// keys.
		filter.init(fake(FilterConfig.class, answers));
		filter.doFilter(request("/handler", "clazz=x.Handler&method=m"), response, chain);
		// The nested page refusal is recorded first. The outer handler request still gets the
		// exception-handler redirect, not the page one.
		assertEquals(Arrays.asList("?service=page/Exception",
				"handler?clazz=com.valvalio.web.BaseHttpHandlerException&method=Exception"), redirects);
	}
}
