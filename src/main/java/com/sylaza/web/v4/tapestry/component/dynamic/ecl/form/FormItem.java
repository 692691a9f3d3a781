/*
 * Builds one li of a form's list from fixed markup. Spans added to it make up its content.
 */
package com.sylaza.web.v4.tapestry.component.dynamic.ecl.form;

import com.sylaza.web.v4.tapestry.component.dynamic.ModelItem;
import com.sylaza.web.v4.tapestry.component.dynamic.ecl.Span;

/**
 * ul li list
 */

public class FormItem extends ModelItem {

    @Override
    protected CharSequence begin() {
        return "<li class=\"li\">";
    }

    @Override
    protected CharSequence end() {
        return "</li>";
    }

    /**
     * Returns the added span so that inputs or nested spans can be put in it.
     */
    public Span addSpan(Span span) {
        super.addChild(span);
        return span;
    }

}
