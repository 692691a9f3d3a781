/*
 * Builds one title function link with a span label. Its class and name placeholders are rendered
 * from the constructor's model.
 */
package com.sylaza.web.v4.tapestry.component.dynamic.ecl.title;

import com.valvalio.common.data.IData;
import com.sylaza.web.v4.tapestry.component.dynamic.ModelItem;
import com.sylaza.web.v4.tapestry.component.dynamic.ModelRender;

/**
 * Title's Fn button
 */

public class TitleFnButton extends ModelItem {

    private StringBuilder begin;
    {
        // Unlike the other templates, these placeholders have no dotted prefix, so their keys take
        // a different form.
        begin = new StringBuilder(
                "<a href=\"#nogo\" class=\"${TitleFnButtonClass}\"><span>${TitleFnButtonName}</span></a>");
    }

    public TitleFnButton(IData model) {
        ModelRender.renderModel("TITLE_FN_BUTTON_BEGIN", begin, model);
    }

    @Override
    public CharSequence begin() {
        return begin;
    }

    @Override
    public CharSequence end() {
        // The anchor is already closed in begin, so there is no closing text.
        return null;
    }
}
