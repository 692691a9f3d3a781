/*
 * Holds tooltip settings: three format strings, a value suffix and four flags. The name-only
 * methods are fluent and return this for chaining, while the get/set pairs read and write the same
 * fields. The enabled flag starts true, while the other flags start false and the strings start
 * null. The fluent reader for enabled is private, so code outside this class reads that flag
 * through getEnabled.
 */
package com.sylaza.web.v5.tapestry.component.chart.hmodel;

import java.io.Serializable;

public class Tooltip implements Serializable {
    private static final long serialVersionUID = 4029674925547818998L;

    private String headerFormat;
    private String pointFormat;
    private String footerFormat;
    private String valueSuffix;
    private boolean animation;
    private boolean shared;
    private boolean useHTML;
    /**
     * The only field with an initial value, so a freshly built Tooltip is enabled until
     * enabled(false) or setEnabled(false) is called.
     */
    private boolean enabled = true;

    public String headerFormat() {
        return headerFormat;
    }

    public Tooltip headerFormat(String headerFormat) {
        this.headerFormat = headerFormat;
        return this;
    }

    public String pointFormat() {
        return pointFormat;
    }

    public Tooltip pointFormat(String pointFormat) {
        this.pointFormat = pointFormat;
        return this;
    }

    public String footerFormat() {
        return footerFormat;
    }

    public Tooltip footerFormat(String footerFormat) {
        this.footerFormat = footerFormat;
        return this;
    }

    public String valueSuffix() {
        return valueSuffix;
    }

    public Tooltip valueSuffix(String valueSuffix) {
        this.valueSuffix = valueSuffix;
        return this;
    }

    public boolean animation() {
        return animation;
    }

    public Tooltip animation(boolean animation) {
        this.animation = animation;
        return this;
    }

    public boolean shared() {
        return shared;
    }

    public Tooltip shared(boolean shared) {
        this.shared = shared;
        return this;
    }

    public boolean useHTML() {
        return useHTML;
    }

    public Tooltip useHTML(boolean useHTML) {
        this.useHTML = useHTML;
        return this;
    }

    /**
     * Private, unlike the other fluent readers, so code outside this class uses getEnabled to read
     * the flag.
     */
    private boolean enabled() {
        return enabled;
    }

    /**
     * Turning the tooltip off needs an explicit false here, because the field starts true.
     */
    public Tooltip enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public String getHeaderFormat() {
        return headerFormat;
    }

    public void setHeaderFormat(String headerFormat) {
        this.headerFormat = headerFormat;
    }

    public String getPointFormat() {
        return pointFormat;
    }

    public void setPointFormat(String pointFormat) {
        this.pointFormat = pointFormat;
    }

    public String getFooterFormat() {
        return footerFormat;
    }

    public void setFooterFormat(String footerFormat) {
        this.footerFormat = footerFormat;
    }

    public String getValueSuffix() {
        return valueSuffix;
    }

    public void setValueSuffix(String valueSuffix) {
        this.valueSuffix = valueSuffix;
    }

    public boolean getAnimation() {
        return animation;
    }

    public void setAnimation(boolean animation) {
        this.animation = animation;
    }

    public boolean getShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public boolean getUseHTML() {
        return useHTML;
    }

    public void setUseHTML(boolean useHTML) {
        this.useHTML = useHTML;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
