/*
 * Fetches the V5ChartCharts page once, cuts out the JSON option that each chart script passes to
 * ECharts or Highcharts, and checks its fields. body() keeps the page in a static field that every
 * test of the class reads. json() takes the text between a marker and the next end string and
 * parses it with Gson; echarts() and highcharts() build those markers from a chart id. A missing
 * marker fails the test, with the whole page in the message.
 */
package com.sylaza.web.v5.tapestry.component.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valvalio.test.JettyTestBase;

/** The v5 charts on V5ChartCharts.html: ECharts options and, with compatible, Highcharts options. */
public class V5ChartTest extends JettyTestBase
{
	/**
	 * Stays null until the first call to body(), then holds the page for every later test.
	 */
	private static String body;

	private static String body() throws Exception
	{
		// Only the first call requests the page and asserts status 200; later calls return the
		// stored text.
		if (body == null)
		{
			Reply reply = get("/app?service=page/V5ChartCharts");
			assertEquals(reply.body, 200, reply.status);
			body = reply.body;
		}
		return body;
	}

	private static JsonObject json(String marker, String end) throws Exception
	{
		String page = body();
		int at = page.indexOf(marker);
		// indexOf gives -1 for a missing marker, so this check has to come before the offset is
		// moved past the marker.
		assertTrue(marker + "\n" + page, at >= 0);
		at += marker.length();
		// The end string is searched from just past the marker, so the option must not itself
		// contain that string; if the end string is missing, indexOf gives -1 and substring
		// throws.
		return JsonParser.parseString(page.substring(at, page.indexOf(end, at))).getAsJsonObject();
	}

	/** The option the page hands to chart.setOption for the chart with this id. */
	private static JsonObject echarts(String id) throws Exception
	{
		return json("echarts.init(document.getElementById(\"" + id + "\"));\nvar option = ", ";\n");
	}

	private static JsonObject highcharts(String id) throws Exception
	{
		// Highcharts.chart receives the id and then the option, so the option runs from after the
		// comma to the closing parenthesis and semicolon.
		return json("Highcharts.chart(\"" + id + "\",", ");\n");
	}

	@Test
	public void chartUsesTheRawOption() throws Exception
	{
		assertTrue(body().contains("<div name=\"raw\" id=\"raw\" style=\"height:300px\"></div>"));
		// The expected value is the same JSON that getRawOption returns, compared as parsed JSON
		// rather than as text.
		JsonObject raw = JsonParser.parseString("{\"series\":[{\"type\":\"bar\",\"data\":[1,2]}]}").getAsJsonObject();
		assertEquals(raw, echarts("raw"));
		assertEquals(raw, highcharts("rawHc"));
		assertTrue(body().contains("includeScript(\"v5/jcl/ui/component/chart/highcharts.js\", true, true);"));
	}

	@Test
	public void horizontalBarChart() throws Exception
	{
		// In the horizontal bar the value axis is x and the labels are on y; the series keep the
		// order of getDatasets, sales first and costs second.
		JsonObject e = echarts("bar");
		assertEquals("value", e.getAsJsonArray("xAxis").get(0).getAsJsonObject().get("type").getAsString());
		assertEquals("[\"Mon\",\"Tue\",\"Wed\"]", e.getAsJsonArray("yAxis").get(0).getAsJsonObject().get("data").toString());
		assertEquals("[\"sales\",\"costs\"]", e.getAsJsonObject("legend").get("data").toString());
		JsonObject sales = e.getAsJsonArray("series").get(0).getAsJsonObject();
		assertEquals("top", sales.getAsJsonObject("label").getAsJsonObject("normal").get("position").getAsString());
		assertEquals("#ff0000", sales.getAsJsonObject("itemStyle").getAsJsonObject("normal").get("color").getAsString());
		assertEquals("[4,5,6]", e.getAsJsonArray("series").get(1).getAsJsonObject().get("data").toString());

		// In the Highcharts form the labels become xAxis categories, the chart type is bar, bar
		// stacking is normal and both datasets appear as series.
		JsonObject h = highcharts("barHc");
		assertEquals("bar", h.getAsJsonObject("chart").get("type").getAsString());
		assertEquals("by day", h.getAsJsonObject("subtitle").get("text").getAsString());
		assertEquals("[\"Mon\",\"Tue\",\"Wed\"]", h.getAsJsonObject("xAxis").get("categories").toString());
		assertEquals("normal", h.getAsJsonObject("plotOptions").getAsJsonObject("bar").get("stacking").getAsString());
		assertEquals("white", h.getAsJsonObject("legend").get("backgroundColor").getAsString());
		assertEquals(2, h.getAsJsonArray("series").size());
	}

	@Test
	public void lineChartFillsTheArea() throws Exception
	{
		// Series index 1 is checked; the filled line must carry areaStyle both on the series and
		// under itemStyle.normal.
		JsonObject line = echarts("line").getAsJsonArray("series").get(1).getAsJsonObject();
		assertEquals("line", line.get("type").getAsString());
		assertTrue(line.has("areaStyle"));
		assertTrue(line.getAsJsonObject("itemStyle").getAsJsonObject("normal").has("areaStyle"));

		JsonObject h = highcharts("lineHc");
		// In Highcharts the filled line is expected as chart type area, with its settings under
		// plotOptions.area.
		assertEquals("area", h.getAsJsonObject("chart").get("type").getAsString());
		assertTrue(h.getAsJsonObject("plotOptions").has("area"));
	}

	@Test
	public void pieAndDoughnutCharts() throws Exception
	{
		JsonObject pie = echarts("pie").getAsJsonArray("series").get(0).getAsJsonObject();
		// The pie radius is a single percentage and the ring radius a two-element array; the data
		// keep the order of getDatas, so index 2 is c with value 30.
		assertEquals("55%", pie.get("radius").getAsString());
		assertEquals(3, pie.getAsJsonArray("data").size());
		JsonObject c = pie.getAsJsonArray("data").get(2).getAsJsonObject();
		assertEquals("c", c.get("name").getAsString());
		assertEquals(30, c.get("value").getAsInt());
		JsonObject ring = echarts("ring").getAsJsonArray("series").get(0).getAsJsonObject();
		assertEquals("[\"50%\",\"70%\"]", ring.get("radius").toString());
		assertEquals(30, ring.getAsJsonObject("label").getAsJsonObject("emphasis").getAsJsonObject("textStyle").get("fontSize").getAsInt());

		JsonObject pieHc = highcharts("pieHc").getAsJsonArray("series").get(0).getAsJsonObject();
		// Highcharts pie points carry name and y instead of name and value.
		assertEquals("[{\"name\":\"a\",\"y\":10},{\"name\":\"b\",\"y\":20},{\"name\":\"c\",\"y\":30}]", pieHc.get("data").toString());
		// Only the ring variant sets innerSize, which is what makes a Highcharts pie a doughnut.
		assertFalse(pieHc.has("innerSize"));
		assertEquals("60%", highcharts("ringHc").getAsJsonArray("series").get(0).getAsJsonObject().get("innerSize").getAsString());
		assertEquals("<b>{point.name}</b>: {point.percentage:.1f} %", highcharts("pieHc").getAsJsonObject("plotOptions")
				.getAsJsonObject("pie").getAsJsonObject("dataLabels").get("format").getAsString());
	}

	@Test
	public void emptyDataDrawsNoSeries() throws Exception
	{
		// With no data the bar option keeps an empty category list but has no series key at all,
		// and the empty pie has no legend.
		JsonObject bar = echarts("barEmpty");
		assertFalse(bar.has("series"));
		assertEquals("[]", bar.getAsJsonArray("xAxis").get(0).getAsJsonObject().get("data").toString());
		assertFalse(echarts("pieEmpty").has("legend"));
		assertFalse(highcharts("pieEmptyHc").has("series"));
		// Without an option the chart is created but nothing is set.
		assertTrue(body().contains("echarts.init(document.getElementById(\"noOption\"));\n})();"));
	}
}
