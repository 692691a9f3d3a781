package com.sylaza.web.v4.tapestry.component.base;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import com.valvalio.web.BasePage;

/** Test page of the v4 base components: request parameter "bad" names the binding to get wrong. */
public abstract class V4BasePage extends BasePage
{
	public boolean isBad(String name)
	{
		return name.equals(getContext().getParameter("bad"));
	}

	public List<Map<String, String>> getOptions()
	{
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (int i = 1; i <= 3; i++)
		{
			Map<String, String> row = new HashMap<String, String>();
			row.put("NAME", "Item " + i);
			row.put("CODE", "c" + i);
			list.add(row);
		}
		return list;
	}
}
