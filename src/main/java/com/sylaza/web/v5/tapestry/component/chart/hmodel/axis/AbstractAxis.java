/*
 * Serves as the base for axis types, holding a minimum value and a crosshair flag. T is the
 * concrete subclass, and the fluent setters cast this to T so a chain keeps the subclass type, as
 * in new Axis().min(0).title(). Each subclass must name itself as T, or the unchecked cast fails
 * with ClassCastException where the result is used.
 */
package com.sylaza.web.v5.tapestry.component.chart.hmodel.axis;

import java.io.Serializable;

public abstract class AbstractAxis<T> implements Serializable {

    private static final long serialVersionUID = -6889805789714699386L;

    private Number min;
    /**
     * Package-private rather than private, so code in this package can read and write it directly,
     * bypassing the accessors.
     */
    boolean crosshair;

    public Number min() {
        return min;
    }

    @SuppressWarnings("unchecked")
    public T min(Number min) {
        this.min = min;
        return (T)this;
    }

    public boolean crosshair() {
        return crosshair;
    }

    @SuppressWarnings("unchecked")
    public T crosshair(boolean crosshair) {
        this.crosshair = crosshair;
        return (T)this;
    }

    public Number getMin() {
        return min;
    }

    public void setMin(Number min) {
        this.min = min;
    }

    public boolean getCrosshair() {
        return crosshair;
    }

    public void setCrosshair(boolean crosshair) {
        this.crosshair = crosshair;
    }
}
