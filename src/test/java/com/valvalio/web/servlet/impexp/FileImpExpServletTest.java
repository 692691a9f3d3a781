/*
 * Logs in before each test and drives the /impexp listener methods. refreshStatus with no real id
 * starts a job and returns a 32-character id. The default action marks that job done at 100
 * percent at once, so further polls return the same status until a cancel, after which the status
 * reads none. gzip.ajax, set when the class loads, makes the initTimer reply gzip-encoded for a
 * client that accepts gzip.
 */
package com.valvalio.web.servlet.impexp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import net.sf.json.JSONObject;

import org.junit.Before;
import org.junit.Test;

import com.valvalio.test.JettyTestBase;

public class FileImpExpServletTest extends JettyTestBase
{
	static
	{
		System.setProperty("gzip.ajax", "true");
	}

	@Before
	public void signIn() throws Exception
	{
		login("fileUser");
	}

	@Test
	public void refreshStatusStartsAJobAndPollsItsProgressUntilCancelled() throws Exception
	{
		// "undefined" is not a known id, so a new job is started and its id returned.
		JSONObject started = JSONObject.fromObject(get("/impexp?listenerMethod=refreshStatus&fileSerializeId=undefined").body);
		String id = started.getString("fileSerializeId");
		assertEquals(32, id.length());
		assertEquals("done", started.getString("status"));
		assertEquals(100, started.getInt("percent"));
		// Polling the finished job again returns an identical object.
		assertEquals(started, JSONObject.fromObject(get("/impexp?listenerMethod=refreshStatus&fileSerializeId=" + id).body));
		assertEquals("", get("/impexp?listenerMethod=cancel&fileSerializeId=" + id).body);
		assertEquals("none", JSONObject.fromObject(
				get("/impexp?listenerMethod=refreshStatus&fileSerializeId=" + id).body).getString("status"));
	}

	@Test
	public void initTimerGivesTheTimerSettingsGzipped() throws Exception
	{
		Reply r = get("/impexp?listenerMethod=initTimer", "Accept-Encoding", "gzip");
		assertEquals("gzip", r.header("Content-Encoding"));
		// The timeout is 600 times the 1000 interval.
		assertEquals("{\"interval\":1000,\"timeout\":600000}", r.body);
	}
}
