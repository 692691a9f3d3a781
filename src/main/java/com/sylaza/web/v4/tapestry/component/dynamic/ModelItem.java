/*
 * A node of the template tree that DynamicModel walks. Subclasses supply the begin and end text,
 * and children are kept in the order they were added.
 */
package com.sylaza.web.v4.tapestry.component.dynamic;

import java.util.ArrayList;
import java.util.List;

public abstract class ModelItem {

    private List<ModelItem> children = null;

    private boolean hasChild = false;

    protected boolean hasChild() {
        return this.hasChild;
    }

    protected List<ModelItem> getChildren() {
        return children;
    }

    /**
     * Null children are ignored. The list is created on the first add, which is also when hasChild
     * turns true, so getChildren returns null for a leaf.
     */
    protected void addChild(ModelItem child) {
        if (child == null) {
            return;
        }
        if (children == null) {
            this.children = new ArrayList<ModelItem>();
            this.hasChild = true;
        }
        this.children.add(child);
    }

    protected abstract CharSequence begin();

    protected abstract CharSequence end();
}
