package com.valvalio.web.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;

import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.BeforeClass;
import org.junit.Test;

import com.valvalio.common.util.MD5Util;
import com.valvalio.test.JettyTestBase;

/** WebSecurityFilter: X-Frame-Options, XSS cleaning and the sign check (FilterSecurityWeb.xml). */
public class FilterSecurityTest extends JettyTestBase
{
	private static final KeyPair KEYS;

	static
	{
		try
		{
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(1024);
			KEYS = generator.generateKeyPair();
			File file = File.createTempFile("FilterKey", ".pem");
			file.deleteOnExit();
			FileOutputStream out = new FileOutputStream(file);
			out.write(("-----BEGIN PRIVATE KEY-----\n" + Base64.getMimeEncoder().encodeToString(KEYS.getPrivate().getEncoded())
					+ "\n-----END PRIVATE KEY-----\n").getBytes("US-ASCII"));
			out.close();
			System.setProperty("sign.rsa.private.key", file.getPath());
		}
		catch (Exception e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	@BeforeClass
	public static void overrideFilters() throws Exception
	{
		WebAppContext webapp = (WebAppContext) server.getHandler();
		webapp.stop();
		webapp.addOverrideDescriptor("src/test/resources/FilterSecurityWeb.xml");
		webapp.start();
	}

	/** The client side of the sign: RSA("md5(urlencode(sorted name=value&...))|time"). */
	private static String sign(long time, String... nameValues) throws Exception
	{
		Arrays.sort(nameValues);
		String params = String.join("&", nameValues);
		String encoded = URLEncoder.encode(params, "utf-8").replace("+", "%20");
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, KEYS.getPublic());
		byte[] bytes = cipher.doFinal((MD5Util.hexdigest(encoded) + "|" + time).getBytes("UTF-8"));
		return Base64.getEncoder().encodeToString(bytes);
	}

	@Test
	public void frameOptionsAndCleanedParameters() throws Exception
	{
		Reply reply = get("/app?service=page/FilterEcho&v=" + URLEncoder.encode("<script>ALERT(1)</script>", "UTF-8"));
		assertEquals("SAMEORIGIN", reply.header("X-Frame-Options"));
		assertTrue(reply.body, reply.body.contains("v=[&lt;script&gt;blocked(1)&lt;/script&gt;]"));
	}

	@Test
	public void validSignPasses() throws Exception
	{
		String sign = sign(System.currentTimeMillis(), "service=page/FilterEcho", "v=a b", "FilterSigned=1");
		Reply reply = get("/app?service=page/FilterEcho&v=a+b&FilterSigned=1", "X-Requested-Sign", sign);
		assertEquals(200, reply.status);
		assertTrue(reply.body, reply.body.contains("v=[a b]"));
		reply = get("/app?service=page/FilterEcho&v=a+b&FilterSigned=1&X-Requested-Sign=" + URLEncoder.encode(sign, "UTF-8"));
		assertTrue(reply.body, reply.body.contains("v=[a b]"));
	}

	@Test
	public void missingOrWrongSignIsIllegal() throws Exception
	{
		Reply reply = get("/app?service=page/FilterEcho&FilterSigned=1");
		assertEquals(302, reply.status);
		assertTrue(reply.header("Location"), reply.header("Location").endsWith(
				"/app?service=page/Exception&message=@web.security.sign.illegal&backPage=?service=page/Home"));
		String wrong = sign(System.currentTimeMillis(), "other=1");
		reply = get("/app?service=ajax&page=FilterEcho&FilterSigned=1", "X-Requested-Sign", wrong);
		assertTrue(reply.body, reply.body.contains("\"x_resultcode\":\"-1\""));
		assertTrue(reply.body, reply.body.contains("请求签名不合法"));
		reply = get("/handler?clazz=FilterNone&FilterSigned=1", "X-Requested-Sign", "bad");
		assertTrue(reply.header("Location"), reply.header("Location").endsWith(
				"/handler?clazz=com.valvalio.web.BaseHttpHandlerException&method=Exception&message=@web.security.sign.illegal"));
	}

	@Test
	public void oldSignTimesOut() throws Exception
	{
		String sign = sign(System.currentTimeMillis() - 120000, "service=page/FilterEcho", "FilterSigned=1");
		Reply reply = get("/app?service=page/FilterEcho&FilterSigned=1", "X-Requested-Sign", sign);
		assertEquals(302, reply.status);
		assertTrue(reply.header("Location"), reply.header("Location").contains("message=@web.security.sign.timeout"));
	}

	@Test
	public void errorAndJSVariableEndpointsAreExempt() throws Exception
	{
		Reply reply = get("/app?service=page/Exception&message=@web.security.sign.illegal&FilterSigned=1");
		assertEquals(200, reply.status);
		assertTrue(reply.body, reply.body.contains("<h1>Error</h1>"));
		reply = get("/handler?clazz=com.valvalio.web.BaseHttpHandlerJSVariable&method=init&FilterSigned=1");
		assertEquals(200, reply.status);
		assertTrue(reply.body, reply.body.contains("var releaseNumber=\"1.0.0\""));
		reply = get("/handler?clazz=com.valvalio.web.BaseHttpHandlerException&method=Exception&message=@x&FilterSigned=1");
		assertFalse(reply.body, reply.status == 302);
	}
}
