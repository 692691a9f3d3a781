/*
 * Builds the fn div of a title, which holds function buttons.
 */
package com.sylaza.web.v4.tapestry.component.dynamic.ecl.title;

import com.sylaza.web.v4.tapestry.component.dynamic.ModelItem;

/**
 * Title button area
 */

public class TitleFn extends ModelItem {

    @Override
    public CharSequence begin() {
        return "<div class=\"fn\">";
    }

    @Override
    public CharSequence end() {
        return "</div>";
    }

    /**
     * Returns the button after adding it. The button's own markup is complete, so nothing is
     * nested in it.
     */
    public TitleFnButton addFnButton(TitleFnButton fb) {
        super.addChild(fb);
        return fb;
    }

}
