/*
 * Builds the c_form container div, whose class, id and uiid attributes come from a template
 * rendered against the constructor's model. A content list and a submit area are added to it as
 * children.
 */
package com.sylaza.web.v4.tapestry.component.dynamic.ecl.form;

import com.valvalio.common.data.IData;
import com.sylaza.web.v4.tapestry.component.dynamic.ModelItem;
import com.sylaza.web.v4.tapestry.component.dynamic.ModelRender;

/**
 * FormComponent
 */

public class Form extends ModelItem {

    private StringBuilder begin;
    {
        // The uiid attribute is taken from the Form.uuid key, so the two spellings differ.
        begin = new StringBuilder("<div class=\"c_form ${Form.colclass}\" ${id=Form.id} ${uiid=Form.uuid}>");
    }

    public Form(IData model) {
        ModelRender.renderModel("FORM_BEGIN", begin, model);
    }

    @Override
    protected CharSequence begin() {
        return begin;
    }

    @Override
    protected CharSequence end() {
        return "</div>";
    }

    public FormContent addFormContent(FormContent formContent) {
        super.addChild(formContent);
        return formContent;
    }

    /**
     * Returns the added submit area so buttons can be put in it.
     */
    public FormSubmit addFormSubmit(FormSubmit formSubmit) {

        super.addChild(formSubmit);
        return formSubmit;
    }

}
