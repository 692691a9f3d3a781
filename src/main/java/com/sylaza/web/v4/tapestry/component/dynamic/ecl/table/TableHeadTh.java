/*
 * Builds one th header cell. Its col and style attributes and its text come from a template
 * rendered against the constructor's model.
 */
package com.sylaza.web.v4.tapestry.component.dynamic.ecl.table;

import com.valvalio.common.data.IData;
import com.sylaza.web.v4.tapestry.component.dynamic.ModelItem;
import com.sylaza.web.v4.tapestry.component.dynamic.ModelRender;

/**
 * Table element
 */

public class TableHeadTh extends ModelItem {

    private StringBuilder begin;//目的是使用${}语法
    {
        begin = new StringBuilder(
                "<th ${col=TableHeadTh.col} ${style=TableHeadTh.style}>${TableHeadTh.text}</th>");
    }

    public TableHeadTh(IData model) {
        ModelRender.renderModel("TABLEHEADTH_BEGIN", begin, model);
    }

    @Override
    protected CharSequence begin() {
        return begin;
    }

    /**
     * The begin template already closes the th, so there is no closing text. This class has no add
     * methods.
     */
    @Override
    protected CharSequence end() {
        return null;
    }

}
