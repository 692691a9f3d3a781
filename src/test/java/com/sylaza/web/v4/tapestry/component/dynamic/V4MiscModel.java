/*
 * Builds the dynamic model's component tree in code and hands its root to DynamicModel through
 * getModelRoot. The tree is a box that holds a title, a form with one labelled text input per user
 * field and a Query button, and a table whose header cells and body cells are made column by
 * column. Every node gets its settings from an IData map whose keys are prefixed with the node's
 * type name, such as "Input.name". Each add call returns a node of the added type, so further
 * children are chained onto what it returns.
 */
package com.sylaza.web.v4.tapestry.component.dynamic;

import com.sylaza.web.v4.tapestry.component.dynamic.ecl.Button;
import com.sylaza.web.v4.tapestry.component.dynamic.ecl.CBox;
import com.sylaza.web.v4.tapestry.component.dynamic.ecl.Input;
import com.sylaza.web.v4.tapestry.component.dynamic.ecl.Span;
import com.sylaza.web.v4.tapestry.component.dynamic.ecl.form.Form;
import com.sylaza.web.v4.tapestry.component.dynamic.ecl.form.FormContent;
import com.sylaza.web.v4.tapestry.component.dynamic.ecl.form.FormItem;
import com.sylaza.web.v4.tapestry.component.dynamic.ecl.form.FormSubmit;
import com.sylaza.web.v4.tapestry.component.dynamic.ecl.table.Table;
import com.sylaza.web.v4.tapestry.component.dynamic.ecl.table.TableBody;
import com.sylaza.web.v4.tapestry.component.dynamic.ecl.table.TableBodyTd;
import com.sylaza.web.v4.tapestry.component.dynamic.ecl.table.TableHead;
import com.sylaza.web.v4.tapestry.component.dynamic.ecl.table.TableHeadTh;
import com.sylaza.web.v4.tapestry.component.dynamic.ecl.title.Title;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;

import java.util.ArrayList;
import java.util.List;

/** Test component: a title, a form with 2 inputs and a button, a table with 2 columns. */
public abstract class V4MiscModel extends DynamicModel
{
	/**
	 * Reads the arguments as key, value pairs; the test i + 1 < kv.length drops a trailing key
	 * that has no value, so data("a", "1", "b") holds only a=1, and data() gives an empty map.
	 */
	static IData data(String... kv)
	{
		IData data = new DataMap();
		for (int i = 0; i + 1 < kv.length; i += 2) data.put(kv[i], kv[i + 1]);
		return data;
	}

	/**
	 * Each call builds a new tree; the order of the add calls fixes the order of the children
	 * under each node.
	 */
	protected ModelItem getModelRoot()
	{
		CBox box = new CBox();
		box.addTitle(new Title(data("Title.name", "Users")));
		Form form = box.addForm(new Form(data("Form.id", "userForm")));
		List<FormItem> items = new ArrayList<FormItem>();
		// Each name labels its span and names its input; all the settings, including the "@Any"
		// component type and the ognl value expression, are passed as plain strings.
		for (String name : new String[] { "userId", "userName" })
		{
			FormItem item = new FormItem();
			item.addSpan(new Span(data("Span.text", name))).addInput(
					new Input(data("Input.jwcid", "@Any", "Input.name", name, "Input.type", "text", "Input.value", "ognl:clientIP")));
			items.add(item);
		}
		// The items list is attached to the FormContent node returned by addFormContent, not to
		// the form itself.
		form.addFormContent(new FormContent()).addFormItemList(items);
		// The Query span is added to the node that addButton returns, so it becomes the button's
		// label.
		form.addFormSubmit(new FormSubmit()).addButton(new Button(data("Button.onclick", "query()"))).addSpan(new Span(data("Span.text", "Query")));
		Table table = box.addTable(new Table(data("Table.name", "userTable")));
		List<TableHeadTh> ths = new ArrayList<TableHeadTh>();
		List<TableBodyTd> tds = new ArrayList<TableBodyTd>();
		for (String col : new String[] { "ID", "NAME" })
		{
			ths.add(new TableHeadTh(data("TableHeadTh.text", col)));
			// A body cell has no settings of its own, so it gets an empty map.
			TableBodyTd td = new TableBodyTd(data());
			// "ognl:row." + col gives ognl:row.ID and ognl:row.NAME, which read from the row value
			// that the TableBody below names.
			td.addSpan(new Span(data("Span.jwcid", "@Insert", "Span.value", "ognl:row." + col)));
			tds.add(td);
		}
		table.addTableHead(new TableHead()).addTableHeadThList(ths);
		// The body iterates ognl:rows and binds each entry to ognl:row; the cell spans above
		// depend on that name.
		TableBody body = table.addTableBody(new TableBody(data("TableBody.source", "ognl:rows", "TableBody.value", "ognl:row")));
		body.addTableBodyTdList(tds);
		return box;
	}
}
