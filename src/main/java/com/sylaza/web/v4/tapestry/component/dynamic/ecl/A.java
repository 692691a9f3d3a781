/*
 * Builds an anchor element for a model-driven page tree. Its opening tag is a ${...} template
 * rendered against the model given to the constructor, and spans can be nested inside it.
 */
package com.sylaza.web.v4.tapestry.component.dynamic.ecl;

import com.valvalio.common.data.IData;
import com.sylaza.web.v4.tapestry.component.dynamic.ModelItem;
import com.sylaza.web.v4.tapestry.component.dynamic.ModelRender;

/**
 * A element
 */

public class A extends ModelItem {

    private StringBuilder begin;//目的是使用${}语法
    {
        begin = new StringBuilder("<a jwcid=\"@Any\" ${href=A.href} ${class=A.class} ${value=A.value} ${onclick=A.onclick} ${A.attrs} >");
    }

    /**
     * The instance initializer has already filled begin, so renderModel receives the anchor
     * template. begin() later returns this same builder.
     */
    public A(IData model) {
        ModelRender.renderModel("A_BEGIN", begin, model);
    }

    @Override
    protected CharSequence begin() {
        return begin;
    }

    @Override
    protected CharSequence end() {
        return "</a>";
    }

    public Span addSpan(Span span) {
        super.addChild(span);
        return span;
    }

}
