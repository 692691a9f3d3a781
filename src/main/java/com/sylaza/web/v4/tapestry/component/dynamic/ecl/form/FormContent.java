/*
 * Builds the ul list that holds a form's items.
 */
package com.sylaza.web.v4.tapestry.component.dynamic.ecl.form;

import com.sylaza.web.v4.tapestry.component.dynamic.ModelItem;

import java.util.List;

/**
 * FormContent
 */
public class FormContent extends ModelItem {

    @Override
    protected CharSequence begin() {
        return "<ul class=\"ul\">";
    }

    @Override
    protected CharSequence end() {
        return "</ul>";
    }

    /**
     * Adds every item in list order and returns this for chaining. An empty list adds nothing, and
     * a null list throws NullPointerException in the loop.
     */
    public FormContent addFormItemList(List<FormItem> formItemList) {
        for (FormItem formItem : formItemList) {
            super.addChild(formItem);
        }
        return this;
    }

}
