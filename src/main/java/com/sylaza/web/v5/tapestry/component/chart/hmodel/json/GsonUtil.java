package com.sylaza.web.v5.tapestry.component.chart.hmodel.json;

import com.google.gson.Gson;

/**
 * Writes an option tree as JSON: each field becomes a key, null fields and static fields are left
 * out. Gson escapes HTML characters such as '<' as unicode escapes, so the text is safe to place
 * inside a script element.
 */
public class GsonUtil {

    private static final Gson GSON = new Gson();

    public static String format(Object object) {
        return GSON.toJson(object);
    }
}
