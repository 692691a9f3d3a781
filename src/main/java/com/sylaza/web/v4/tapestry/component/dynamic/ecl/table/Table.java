/*
 * Builds a data table: a c_table div wrapping a Tapestry v4:Table component. Its row class, name
 * and row event bindings come from a template rendered against the constructor's model, and a head
 * and a body are added as children.
 */
package com.sylaza.web.v4.tapestry.component.dynamic.ecl.table;

import com.valvalio.common.data.IData;
import com.sylaza.web.v4.tapestry.component.dynamic.ModelItem;
import com.sylaza.web.v4.tapestry.component.dynamic.ModelRender;

/**
 * Table element
 */

public class Table extends ModelItem {

    private StringBuilder begin;//目的是使用${}语法
    {
        begin = new StringBuilder(
                "<div class=\"c_table ${Table.rowclass}\"><table jwcid=\"@v4:Table\" ${name=Table.name} ${rowClick=Table.rowClick} ${rowDBClick=Table.rowDBClick} ${contextMenu=Table.contextMenu}>");
    }

    public Table(IData model) {
        ModelRender.renderModel("TABLE_BEGIN", begin, model);
    }

    @Override
    protected CharSequence begin() {
        return begin;
    }

    @Override
    protected CharSequence end() {
        // Closes both elements that begin opens, the table first and then its wrapping div, so
        // these two methods must stay in step.
        return "</table></div>";
    }

    /**
     * Returns the added head so its th list can be filled.
     */
    public TableHead addTableHead(TableHead tableHead) {
        super.addChild(tableHead);
        return tableHead;
    }

    public TableBody addTableBody(TableBody tableBody) {
        super.addChild(tableBody);
        return tableBody;
    }

}
