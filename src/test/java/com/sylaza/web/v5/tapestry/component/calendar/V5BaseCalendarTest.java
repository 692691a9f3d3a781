package com.sylaza.web.v5.tapestry.component.calendar;

import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import com.valvalio.test.JettyTestBase;

public class V5BaseCalendarTest extends JettyTestBase
{
	@Test
	public void calendarCarriesServerTimeValueAndFormat() throws Exception
	{
		long before = System.currentTimeMillis();
		String body = get("/app?service=page/V5BaseLayout").body;
		long after = System.currentTimeMillis();
		assertTrue(body, body.contains("<div x-wade-uicomponent=\"calendar\" name=\"cal\" id=\"cal\" class=\"c_calendar c_calendar-lunar\">\r\n<div class=\"head\">"));
		Matcher m = Pattern.compile("new Wade.Calendar\\(\"cal\", \\{now:new Date\\((\\d+)\\),value:\"2014-01-02\",format:\"yyyy-MM-dd\",useTime:false,useLunar:true\\}\\);").matcher(body);
		assertTrue(body, m.find());
		long now = Long.parseLong(m.group(1));
		assertTrue(now >= before && now <= after);
		String ajax = get("/app?service=ajax&page=V5BaseLayout&partids=x").body;
		assertTrue(ajax, ajax.contains("//<![CDATA[\nwindow[\"cal\"] = new Wade.Calendar("));
	}
}
