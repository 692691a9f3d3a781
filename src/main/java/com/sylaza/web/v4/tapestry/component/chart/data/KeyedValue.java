/*
 * A Serializable pair of a Comparable key and a Number value. Both can be changed through setters,
 * and neither is checked for null.
 */
package com.sylaza.web.v4.tapestry.component.chart.data;

import java.io.Serializable;

public class KeyedValue implements Serializable {

    /**
     * for KeyedValue.
     */
    private static final long serialVersionUID = -7696528964033912568L;
    
    /**
     * The raw Comparable type accepts keys of any comparable class without generic type checks.
     */
    private Comparable key;
    
    private Number value;
    
    public KeyedValue(Comparable key, Number value) {
        this.key = key;
        this.value = value;
    }
    
    public Number getValue() {
        return value;
    }

    public Comparable getKey() {
        return key;
    }

    public void setValue(Number value) {
        this.value = value;
    }

    public void setKey(Comparable key) {
        this.key = key;
    }
}
