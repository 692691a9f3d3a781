/*
 * Builds one td of the repeated body row. Its class and style come from a template rendered
 * against the constructor's model, and its content is made of spans, links or inputs added as
 * children.
 */
package com.sylaza.web.v4.tapestry.component.dynamic.ecl.table;

import com.valvalio.common.data.IData;
import com.sylaza.web.v4.tapestry.component.dynamic.ModelItem;
import com.sylaza.web.v4.tapestry.component.dynamic.ModelRender;
import com.sylaza.web.v4.tapestry.component.dynamic.ecl.A;
import com.sylaza.web.v4.tapestry.component.dynamic.ecl.Input;
import com.sylaza.web.v4.tapestry.component.dynamic.ecl.Span;

/**
 * Table element
 */

public class TableBodyTd extends ModelItem {

    private StringBuilder begin;//目的是使用${}语法
    {
        begin = new StringBuilder("<td ${class=TableBodyTd.class} ${style=TableBodyTd.style}>");
    }

    /**
     * The initializer runs before this constructor body, so renderModel always gets the td
     * template rather than a null builder.
     */
    public TableBodyTd(IData model) {
        ModelRender.renderModel("TABLEBODYTD_BEGIN", begin, model);
    }

    @Override
    protected CharSequence begin() {
        return begin;
    }

    @Override
    protected CharSequence end() {
        return "</td>";
    }

    /**
     * Each add method attaches its argument and returns it so the caller can keep building it.
     * Spans, links and inputs can be mixed in one cell.
     */
    public Span addSpan(Span span) {
        super.addChild(span);
        return span;
    }

    public A addA(A a) {
        super.addChild(a);
        return a;
    }

    public Input addInput(Input input) {
        super.addChild(input);
        return input;
    }

}
