/*
 * Holds thirteen String constants, all ending in _BEGIN. The value of each one equals its own
 * field name, so using a constant or the same literal text gives strings that compare equal with
 * equals.
 */
package com.sylaza.web.v4.tapestry.component.dynamic;

public class ModelKeys {

    public static final String SPAN_BEGIN = "SPAN_BEGIN";

    public static final String A_BEGIN = "A_BEGIN";

    public static final String INPUT_BEGIN = "INPUT_BEGIN";

    public static final String BUTTON_BEGIN = "BUTTON_BEGIN";

    public static final String TITLE_BEGIN = "TITLE_BEGIN";

    public static final String TITLE_FN_BUTTON_BEGIN = "TITLE_FN_BUTTON_BEGIN";

    public static final String FORM_BEGIN = "FORM_BEGIN";

    public static final String FORMITEM_BEGIN = "FORMITEM_BEGIN";

    public static final String TABLE_BEGIN = "TABLE_BEGIN";

    public static final String TABLEHEAD_BEGIN = "TABLEHEAD_BEGIN";

    public static final String TABLEHEADTH_BEGIN = "TABLEHEADTH_BEGIN";

    public static final String TABLEBODY_BEGIN = "TABLEBODY_BEGIN";

    public static final String TABLEBODYTD_BEGIN = "TABLEBODYTD_BEGIN";
}
