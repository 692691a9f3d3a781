package com.sylaza.web.v4.tapestry.component.chart.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An ordered list of key and value pairs; keys are unique.
 */
public class KeyedValues implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<KeyedValue> data = new ArrayList<KeyedValue>();

    public int getItemCount() {
        return data.size();
    }

    public Comparable getKey(int item) {
        return data.get(item).getKey();
    }

    public Number getValue(int item) {
        return data.get(item).getValue();
    }

    /**
     * Appends the key, or replaces the value of a key already present.
     */
    public void addValue(Comparable key, Number value) {
        for (KeyedValue kv : data) {
            if (key == null ? kv.getKey() == null : key.equals(kv.getKey())) {
                kv.setValue(value);
                return;
            }
        }
        data.add(new KeyedValue(key, value));
    }
}
