/*
 * Fills ${...} placeholders in a StringBuilder template in place, using values from an IData.
 * Placeholder positions and names are parsed once for each caller-supplied key and cached in two
 * static maps. Every later call with that key reuses the positions taken from the first model, so
 * the model text must be the same whenever that key is used.
 */
package com.sylaza.web.v4.tapestry.component.dynamic;

import com.valvalio.common.data.IData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ModelRender {

    private static final Map<String, List<Integer>> indexsMap = new ConcurrentHashMap<String, List<Integer>>();

    private static final Map<String, List<String>> keysMap = new ConcurrentHashMap<String, List<String>>();

    private ModelRender() {
    }

    /**
     * Records the positions and names of the ${...} placeholders of a model, once per key.
     */
    private static void initModel(String key, StringBuilder model) {
        if (indexsMap.get(key + "_indexs") != null && keysMap.get(key + "_keys") != null) {
            return;
        }
        List<Integer> indexs = new ArrayList<Integer>();
        List<String> keys = new ArrayList<String>();
        int start = 0;
        int end = 0;
        // Positions are stored in pairs: the start of "${" and the index just past "}". For
        // "a${x}b", start is 1 and end is 5, the name is "x", and the search resumes at 5.
        while ((start = model.indexOf("${", end)) > -1) {
            indexs.add(Integer.valueOf(start));
            indexs.add(Integer.valueOf(end = model.indexOf("}", start) + 1));
            keys.add(model.substring(start + 2, end - 1).trim());
        }
        indexsMap.put(key + "_indexs", indexs);
        keysMap.put(key + "_keys", keys);
    }

    public static void renderModel(String key, StringBuilder model, IData idata) {
        initModel(key, model);
        List<Integer> indexs = indexsMap.get(key + "_indexs");
        List<String> keys = keysMap.get(key + "_keys");
        // replace from the end so earlier positions stay valid
        for (int i = indexs.size() - 1; i > 0; i -= 2) {
            // i always points at the end entry of a pair, so i / 2 is that pair's key index. For
            // the second pair, the entries are 2 and 3, i is 3, and i / 2 is 1.
            String k = keys.get(i / 2);
            String attrName = "";
            // A key such as "title=name" looks up "name" and renders title="value". When that
            // value is empty, the whole attribute is dropped.
            if (k.indexOf("=") > 0) {
                String[] strs = k.split("=");
                attrName = strs[0];
                k = strs[1];
            }
            String value = "";
            // With null data, every placeholder is replaced by an empty string.
            if (idata != null) {
                value = idata.getString(k, "");
            }
            // A value such as "ognl:foo" becomes "ognl:page.foo". Values that already start with
            // "ognl:page." are left as they are.
            if (value.startsWith("ognl:") && !value.startsWith("ognl:page.")) {
                value = value.substring(0, 5) + "page." + value.substring(5);
            }
            if (keys.get(i / 2).indexOf("=") > 0) {
                if (!"".equals(value)) {
                    value = attrName + "=\"" + value + "\"";
                }
            }
            model.replace(indexs.get(i - 1).intValue(), indexs.get(i).intValue(), value);
        }
    }
}
