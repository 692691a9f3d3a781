package com.sylaza.web.v4.tapestry.component.dynamic;

public abstract class Dynamic extends DynamicComponent {

    /**
     * @return the template, empty by default.
     */
    @Override
    protected String getTemplate() {
        // The template stays empty unless a subclass overrides this, as DynamicModel does.
        return "";
    }
}
