/*
 * Builds a panel title: a c_title div containing the name text in an inner div, rendered from the
 * model. Operator and function areas can be added to it as children.
 */
package com.sylaza.web.v4.tapestry.component.dynamic.ecl.title;

import com.valvalio.common.data.IData;
import com.sylaza.web.v4.tapestry.component.dynamic.ModelItem;
import com.sylaza.web.v4.tapestry.component.dynamic.ModelRender;

/**
 * Title for eCL and CBox
 */

public class Title extends ModelItem {

    private StringBuilder begin;
    {
        begin = new StringBuilder("<div class=\"c_title ${Title.classlevel}\"><div class=\"text\">${Title.name}</div>");
    }

    public Title(IData model) {

        // After rendering, begin leaves only the c_title div open, and end closes it. The inner
        // text div is already closed inside the template.
        ModelRender.renderModel("TITLE_BEGIN", begin, model);
    }

    @Override
    protected CharSequence begin() {
        return begin;
    }

    @Override
    protected CharSequence end() {
        return "</div>";
    }

    public TitleOp addTitleOp(TitleOp op) {
        super.addChild(op);
        return op;
    }

    /**
     * Returns the added function area so buttons can be added to it.
     */
    public TitleFn addTilteFn(TitleFn fn) {
        super.addChild(fn);
        return fn;
    }

}
