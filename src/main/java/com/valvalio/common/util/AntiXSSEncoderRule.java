package com.valvalio.common.util;

import java.util.regex.Pattern;

/**
 * 一条XSS过滤规则：把匹配regex的内容替换为replacement
 */
public class AntiXSSEncoderRule {

    private final Pattern pattern;

    private final String replacement;

    /**
     * @param flags java.util.regex.Pattern flags, 0 for none
     */
    public AntiXSSEncoderRule(String regex, String replacement, int flags) {
        this.pattern = Pattern.compile(regex, flags);
        this.replacement = replacement;
    }

    /**
     * @return value with every match replaced; null stays null
     */
    public String encode(String value) {
        return value == null ? null : pattern.matcher(value).replaceAll(replacement);
    }
}
