/*
 * Builds the outer c_box container div from fixed markup with no model. A title, a form and a
 * table can be added to it as children.
 */
package com.sylaza.web.v4.tapestry.component.dynamic.ecl;

import com.sylaza.web.v4.tapestry.component.dynamic.ModelItem;
import com.sylaza.web.v4.tapestry.component.dynamic.ecl.form.Form;
import com.sylaza.web.v4.tapestry.component.dynamic.ecl.table.Table;
import com.sylaza.web.v4.tapestry.component.dynamic.ecl.title.Title;

/**
 * commonbox
 */

public class CBox extends ModelItem {

    @Override
    public CharSequence begin() {

        return "<div class=\"c_box\">";
    }

    @Override
    public CharSequence end() {

        return "</div>";
    }

    /**
     * Each add method attaches its argument through the inherited addChild and returns that same
     * argument, so the caller can keep filling it in.
     */
    public Title addTitle(Title title) {
        super.addChild(title);
        return title;
    }

    public Form addForm(Form form) {
        super.addChild(form);
        return form;
    }

    public Table addTable(Table table) {
        super.addChild(table);
        return table;
    }

}
