/*
 * Builds a span whose opening tag and leading text come from a template rendered against the
 * model. The Span.text placeholder sits right after the opening tag, inside begin.
 */
package com.sylaza.web.v4.tapestry.component.dynamic.ecl;

import com.valvalio.common.data.IData;
import com.sylaza.web.v4.tapestry.component.dynamic.ModelItem;
import com.sylaza.web.v4.tapestry.component.dynamic.ModelRender;

/**
 * span element
 */

public class Span extends ModelItem {

    private StringBuilder begin;//目的是使用${}语法
    {
        begin = new StringBuilder(
                "<span ${jwcid=Span.jwcid} ${class=Span.class} ${title=Span.title} ${code=Span.code} ${value=Span.value} >${Span.text}");
    }

    public Span(IData model) {
        ModelRender.renderModel("SPAN_BEGIN", begin, model);
    }

    @Override
    protected CharSequence begin() {
        return begin;
    }

    @Override
    protected CharSequence end() {
        return "</span>";
    }

    /**
     * Both add methods attach their argument through addChild and return it. Spans can therefore
     * nest inside spans to any depth, and inputs can be placed inside.
     */
    public Span addSpan(Span span) {
        super.addChild(span);
        return span;
    }

    public Input addInput(Input input) {
        super.addChild(input);
        return input;
    }

}
