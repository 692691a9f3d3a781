/*
 * Tree node for DynamicModel: subclasses supply begin and end text, and children are kept in
 * insertion order.
 */
package com.sylaza.web.v5.tapestry.component.dynamic;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：树形节点 <br/>
 */
public abstract class ModelItem {
	private List<ModelItem> children = null;
	private boolean hasChild = false;
	
	/**
	 * 描述：获取是否含有子节点 <br/>
	 */
	protected boolean hasChild() {
		return hasChild;
	}

	/**
	 * 描述：获取子节点 <br/>
	 */
	protected List<ModelItem> getChildren() {
		return children;
	}
	
	/**
	 * 描述：添加子节点 <br/>
	 */
	protected void addChild(ModelItem child){
		if(child == null) return;
		// The list is created on the first non-null addChild, so until then hasChild is false and
		// getChildren returns null.
		if(children == null){
			children = new ArrayList<ModelItem>();
			hasChild = true;
		}
		children.add(child);
	}

	/**
	 * 描述：begin <br/>
	 */
	protected abstract CharSequence begin();
	
	/**
	 * 描述：end <br/>
	 */
	protected abstract CharSequence end();
}
