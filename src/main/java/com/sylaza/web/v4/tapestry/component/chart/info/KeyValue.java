package com.sylaza.web.v4.tapestry.component.chart.info;

import java.io.Serializable;

/**
 * One data row of a chart: key and value for a pie, or key1 (category), key2 (series) and value
 * for the other charts.
 */
public class KeyValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private Comparable key;

    private Comparable key1;

    private Comparable key2;

    private Number value;

    public KeyValue(Comparable key, Number value) {
        this.key = key;
        this.value = value;
    }

    public KeyValue(Comparable key1, Comparable key2, Number value) {
        this.key1 = key1;
        this.key2 = key2;
        this.value = value;
    }

    public Comparable getKey() {
        return key;
    }

    public Comparable getKey1() {
        return key1;
    }

    public Comparable getKey2() {
        return key2;
    }

    public Number getValue() {
        return value;
    }
}
