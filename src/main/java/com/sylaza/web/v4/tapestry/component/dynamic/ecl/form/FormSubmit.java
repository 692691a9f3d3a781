/*
 * Builds a form's submit area. begin writes an empty submitPlace div first, then opens the submit
 * div that end closes, and buttons are added inside that div.
 */
package com.sylaza.web.v4.tapestry.component.dynamic.ecl.form;

import com.sylaza.web.v4.tapestry.component.dynamic.ModelItem;
import com.sylaza.web.v4.tapestry.component.dynamic.ecl.Button;

/**
 * submit btn
 */

public class FormSubmit extends ModelItem {

    @Override
    protected CharSequence begin() {
        return "<div class=\"submitPlace\"></div><div class=\"submit\">";
    }

    @Override
    protected CharSequence end() {
        return "</div>";
    }

    /**
     * Returns the button so it can be built further.
     */
    public Button addButton(Button btn) {
        super.addChild(btn);
        return btn;
    }

}
