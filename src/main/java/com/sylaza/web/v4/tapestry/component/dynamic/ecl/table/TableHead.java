/*
 * Builds the thead with a single header row, whose cells are added as a list.
 */
package com.sylaza.web.v4.tapestry.component.dynamic.ecl.table;

import com.sylaza.web.v4.tapestry.component.dynamic.ModelItem;

import java.util.List;

/**
 * Table element
 */

public class TableHead extends ModelItem {

    @Override
    protected CharSequence begin() {
        return "<thead><tr>";
    }

    @Override
    protected CharSequence end() {
        return "</tr></thead>";
    }

    /**
     * Adds the th cells in list order. A null list throws NullPointerException, and an empty list
     * leaves the row with no cells.
     */
    public void addTableHeadThList(List<TableHeadTh> list) {
        for (TableHeadTh th : list) {
            super.addChild(th);
        }
    }

}
