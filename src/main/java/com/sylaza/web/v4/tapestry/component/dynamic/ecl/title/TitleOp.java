/*
 * Builds the fixed op area of a title, with refresh and close links. It needs no model.
 */
package com.sylaza.web.v4.tapestry.component.dynamic.ecl.title;

import com.sylaza.web.v4.tapestry.component.dynamic.ModelItem;

/**
 * title's operator area
 */

public class TitleOp extends ModelItem {

    private String begin;
    {
        begin = "<div class=\"op\"><a class=\"refresh\" href=\"#nogo\"></a><a class=\"close\" href=\"#nogo\"></a></div>";
    }

    @Override
    public CharSequence begin() {
        return begin;
    }

    /**
     * begin is already a complete element, so no closing text follows.
     */
    @Override
    public CharSequence end() {
        return null;
    }

}
