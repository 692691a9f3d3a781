/*
 * Builds a template string by walking a ModelItem tree depth-first, writing each node's begin
 * text, then its children in order, then its end text.
 */
package com.sylaza.web.v5.tapestry.component.dynamic;

import java.util.List;

/**
 * 描述：动态模式页面 <br/>
 */
public abstract class DynamicModel extends Dynamic {
	private void appendChild(StringBuilder html, ModelItem item, String tab){
		// Each level adds one tab, so the root's lines get one tab and its children two; null
		// begin or end text is skipped entirely.
		tab = tab + "\t";
		CharSequence chars = item.begin();
		if(chars != null) {
			html.append("\n").append(tab);
			html.append(chars);
		}
		if(item.hasChild()){
			List<ModelItem> items = item.getChildren();
			for (ModelItem mi : items) {
				appendChild(html, mi, tab);
			}
		}
		chars = item.end();
		if(chars != null) {
			html.append("\n").append(tab);
			html.append(chars);
		}
	}
	
	protected String getTemplate(){
		ModelItem model = getModelRoot();
		StringBuilder html = new StringBuilder();
		appendChild(html, model, "");
		return html.toString();
	}
	
	protected abstract ModelItem getModelRoot();
}
