/*
 * Supplies option data to the v5 component test templates. getRows gives three rows, VALUE 1 to 3
 * with TEXT one, two and three; getRow gives a single row whose text holds angle brackets.
 */
package com.sylaza.web.v5.tapestry.component.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.valvalio.web.BasePage;

/** Test page: option rows for the v5 components. */
public abstract class V5BasePage extends BasePage
{
	public List<Map<String, String>> getRows()
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		String[] texts = { "one", "two", "three" };
		for (int i = 0; i < texts.length; i++)
		{
			rows.add(row(String.valueOf(i + 1), texts[i]));
		}
		return rows;
	}

	public Map<String, String> getRow()
	{
		return row("m", "map<row>");
	}

	/**
	 * Each call builds a new HashMap holding only the VALUE and TEXT keys.
	 */
	private static Map<String, String> row(String value, String text)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("VALUE", value);
		map.put("TEXT", text);
		return map;
	}
}
