package com.sylaza.web.v5.tapestry.component.chart.hmodel.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A series, or one point of a series. data() holds numbers or nested Data points, so its elements
 * are plain Objects. Fields left null are not written to the JSON.
 */
public class Data implements Serializable {

    private static final long serialVersionUID = -8263619434180947402L;

    private String name;
    private Number y;
    private Boolean colorByPoint;
    private String innerSize;
    private List<Object> data;

    public Data name(String name) {
        this.name = name;
        return this;
    }

    public Data y(Number y) {
        this.y = y;
        return this;
    }

    public Data colorByPoint(boolean colorByPoint) {
        this.colorByPoint = colorByPoint;
        return this;
    }

    public Data innerSize(String innerSize) {
        this.innerSize = innerSize;
        return this;
    }

    /**
     * Created once as an empty list; values or points are added to the returned list.
     */
    public List<Object> data() {
        if (null == data) {
            data = new ArrayList<Object>();
        }
        return data;
    }
}
