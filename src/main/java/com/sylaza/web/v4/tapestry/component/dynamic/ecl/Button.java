/*
 * Builds a button element whose opening tag is a template rendered against the constructor's
 * model. The type attribute is fixed to button, and spans can be added as its content.
 */
package com.sylaza.web.v4.tapestry.component.dynamic.ecl;

import com.valvalio.common.data.IData;
import com.sylaza.web.v4.tapestry.component.dynamic.ModelItem;
import com.sylaza.web.v4.tapestry.component.dynamic.ModelRender;

/**
 * a button element
 */

public class Button extends ModelItem {

    private StringBuilder begin;//目的是使用${}语法
    {
        begin = new StringBuilder("<button ${onclick=Button.onclick} type=\"button\" ${class=Button.class}>");
    }

    /**
     * Renders into the builder set by the initializer. begin() returns that builder, so the tag
     * holds whatever this call leaves in it.
     */
    public Button(IData model) {
        ModelRender.renderModel("BUTTON_BEGIN", begin, model);
    }

    @Override
    protected CharSequence begin() {
        return begin;
    }

    @Override
    protected CharSequence end() {
        return "</button>";
    }

    public Span addSpan(Span span) {
        super.addChild(span);
        return span;
    }

}
