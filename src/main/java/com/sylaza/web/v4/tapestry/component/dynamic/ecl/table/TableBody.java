/*
 * Builds the table body as a tbody holding one tr bound to Tapestry's Foreach component. The tds
 * added here form the template of the row that is repeated for each entry of the source binding.
 */
package com.sylaza.web.v4.tapestry.component.dynamic.ecl.table;

import com.valvalio.common.data.IData;
import com.sylaza.web.v4.tapestry.component.dynamic.ModelItem;
import com.sylaza.web.v4.tapestry.component.dynamic.ModelRender;

import java.util.List;

/**
 * Table element
 */

public class TableBody extends ModelItem {

    private StringBuilder begin;//目的是使用${}语法
    {
        begin = new StringBuilder(
                "<tbody><tr jwcid=\"@Foreach\" ${source=TableBody.source} ${value=TableBody.value} ${index=TableBody.rowIndex} element=\"tr\">");
    }

    public TableBody(IData model) {
        ModelRender.renderModel("TABLEBODY_BEGIN", begin, model);
    }

    @Override
    protected CharSequence begin() {
        return begin;
    }

    /**
     * Closes the repeated tr before the tbody, the reverse of the order in which begin opens them.
     */
    @Override
    protected CharSequence end() {
        return "</tr></tbody>";
    }

    /**
     * Adds the cells in list order and returns nothing, so the call can't be chained. A null list
     * throws NullPointerException.
     */
    public void addTableBodyTdList(List<TableBodyTd> tableBodyTdList) {
        for (TableBodyTd tableBodyTd : tableBodyTdList) {
            super.addChild(tableBodyTd);
        }
    }

}
