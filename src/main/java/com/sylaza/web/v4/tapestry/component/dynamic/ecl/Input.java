/*
 * Builds an input wrapped in a span. The whole element, including the closing span, is in the
 * begin template, which is rendered from the constructor's model.
 */
package com.sylaza.web.v4.tapestry.component.dynamic.ecl;

import com.valvalio.common.data.IData;
import com.sylaza.web.v4.tapestry.component.dynamic.ModelItem;
import com.sylaza.web.v4.tapestry.component.dynamic.ModelRender;

/**
 * input element
 */

public class Input extends ModelItem {

    private StringBuilder begin;//目的是使用${}语法
    {
        begin = new StringBuilder(
                "<span><input ${jwcid=Input.jwcid} ${id=Input.id} ${name=Input.name} ${type=Input.type} ${value=Input.value} ${Input.attrs} /></span>");
    }

    public Input(IData model) {
        ModelRender.renderModel("INPUT_BEGIN", begin, model);
    }

    @Override
    protected CharSequence begin() {
        return begin;
    }

    /**
     * No closing text is needed, because begin already closes both the self-closing input and the
     * span that wraps it.
     */
    @Override
    protected CharSequence end() {
        return null;
    }

}
