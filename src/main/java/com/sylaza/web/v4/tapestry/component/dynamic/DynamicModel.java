/*
 * Builds the component template from a tree of ModelItem objects. getTemplate takes the root from
 * getModelRoot and walks it depth-first, writing each item's begin text, then its children, then
 * its end text, each on a new line.
 */
package com.sylaza.web.v4.tapestry.component.dynamic;

import java.util.List;

public abstract class DynamicModel extends Dynamic {

    /**
     * Each level adds one tab before writing or recursing, so the root is indented by one tab and
     * its children by two. A null begin or end text writes nothing, not even the newline.
     */
    private void appendChild(StringBuilder html, ModelItem item, String tab) {
        tab = tab + "\t";
        CharSequence chars = item.begin();
        if (chars != null) {
            html.append("\n").append(tab);
            html.append(chars);
        }
        if (item.hasChild()) {
            List<ModelItem> items = item.getChildren();
            for (ModelItem mi : items) {
                this.appendChild(html, mi, tab);
            }
        }
        chars = item.end();
        if (chars != null) {
            html.append("\n").append(tab);
            html.append(chars);
        }
    }

    protected abstract ModelItem getModelRoot();

    @Override
    protected String getTemplate() {
        ModelItem model = this.getModelRoot();
        StringBuilder html = new StringBuilder();
        appendChild(html, model, "");
        return html.toString();
    }
}
