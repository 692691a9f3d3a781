package com.sylaza.web.v5.tapestry.component.chart.hmodel;

import java.io.Serializable;

/**
 * Base of the box components (legend, title, subtitle). T is the concrete type, so the fluent
 * setters can return it.
 */
public abstract class AbstractComponent<T> implements Serializable {

    private static final long serialVersionUID = 2817318386398402264L;

    private String backgroundColor;

    @SuppressWarnings("unchecked")
    public T backgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
        return (T) this;
    }
}
