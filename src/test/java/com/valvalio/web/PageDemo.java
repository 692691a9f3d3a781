/*
 * Test page whose listeners and getters PageServletTest drives through the page and ajax services.
 * show sets the note; queue adds body-begin and body-end resources and scripts, including a
 * duplicate and a blank entry; data answers an ajax call with the q group's n value; getRows feeds
 * the translate helper. Through the PrivChecker annotation, Checker decides whether a request to
 * this page is accepted.
 */
package com.valvalio.web;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.tapestry.IRequestCycle;

import com.valvalio.common.data.impl.DataMap;
import com.valvalio.web.view.safe.IPrivChecker;
import com.valvalio.web.view.safe.PrivChecker;

/** Test page: listeners and view helpers as a template calls them. */
@PrivChecker(checker = PageDemo.Checker.class)
public abstract class PageDemo extends BasePage
{
	public static class Checker implements IPrivChecker
	{
		public boolean check(String privType, Map<String, String[]> params)
		{
			// A request carrying a deny parameter is refused, whatever its value; every other
			// request passes.
			return !params.containsKey("deny");
		}
	}

	/**
	 * Abstract so that the framework supplies the property; the anonymous subclass in
	 * PageServletTest stubs it.
	 */
	public abstract void setNote(String note);

	public void show(IRequestCycle cycle)
	{
		setNote("listener ran");
	}

	public void queue(IRequestCycle cycle)
	{
		// The duplicate and the blank entry let the test check that a.js is written once and that
		// a blank name writes no tag.
		addResAfterBodyBegin("/js/a.js");
		addResAfterBodyBegin("/js/a.js");
		addResAfterBodyBegin(" ");
		// The test checks only that the /css/b.css stylesheet comes out before the body ends.
		addResBeforeBodyEnd("false,false,/css/b.css");
		addScriptBeforeBodyEnd("k", "var end=1;");
		// Same key k again: the test expects only the first script, var end=1, in the output.
		addScriptBeforeBodyEnd("k", "var end=2;");
		addScriptAfterBodyBegin("k2", "var begin=1;");
	}

	public void data(IRequestCycle cycle) throws Exception
	{
		DataMap map = new DataMap();
		// In the tests the request parameter q_n arrives here as n.
		map.put("n", getData("q").getString("n"));
		setAjax(map);
	}

	public List<Map<String, String>> getRows()
	{
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (String[] row : new String[][] { { "1", "one" }, { "2", "two" } })
		{
			Map<String, String> map = new HashMap<String, String>();
			map.put("ID", row[0]);
			map.put("NAME", row[1]);
			rows.add(map);
		}
		// The third row has CODE and no ID, for the translate test that looks it up by code.
		Map<String, String> coded = new HashMap<String, String>();
		coded.put("CODE", "c");
		coded.put("NAME", "three");
		rows.add(coded);
		return rows;
	}
}
