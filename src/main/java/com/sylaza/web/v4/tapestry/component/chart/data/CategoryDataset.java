package com.sylaza.web.v4.tapestry.component.chart.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A table of values: rows are categories, columns are series, both in the order first added.
 */
public class CategoryDataset implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Comparable> rowKeys = new ArrayList<Comparable>();

    private List<Comparable> columnKeys = new ArrayList<Comparable>();

    /** rowKey -> (columnKey -> value) */
    private Map<Comparable, Map<Comparable, Number>> values = new HashMap<Comparable, Map<Comparable, Number>>();

    public int getRowCount() {
        return rowKeys.size();
    }

    public int getColumnCount() {
        return columnKeys.size();
    }

    public Comparable getRowKey(int row) {
        return rowKeys.get(row);
    }

    public Comparable getColumnKey(int column) {
        return columnKeys.get(column);
    }

    /**
     * @return the value, or null for a cell never set
     */
    public Number getValue(int row, int column) {
        Map<Comparable, Number> cells = values.get(rowKeys.get(row));
        return cells == null ? null : cells.get(columnKeys.get(column));
    }

    /**
     * Sets a cell; a new row or column key is appended.
     */
    public void addValue(Number value, Comparable rowKey, Comparable columnKey) {
        if (!rowKeys.contains(rowKey)) {
            rowKeys.add(rowKey);
            values.put(rowKey, new HashMap<Comparable, Number>());
        }
        if (!columnKeys.contains(columnKey)) {
            columnKeys.add(columnKey);
        }
        values.get(rowKey).put(columnKey, value);
    }
}
