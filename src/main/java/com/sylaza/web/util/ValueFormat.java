/*
 * A Format that builds a new SimpleDateFormat or DecimalFormat from the pattern on each call, so
 * no formatter is kept between calls. format swallows every exception and appends the value's own
 * text instead, while parseObject hands the text and the ParsePosition straight to the chosen JDK
 * format.
 */
package com.sylaza.web.util;

import com.valvalio.common.util.Utility;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats a date (type 0, SimpleDateFormat pattern) or a number (type 1, DecimalFormat pattern)
 * given as an object or as text. A value that can not be read is written unchanged.
 */
public class ValueFormat extends Format {

    private static final long serialVersionUID = 1L;

    private final int type;

    private final String pattern;

    public ValueFormat(int type, String pattern) {
        this.type = type;
        this.pattern = pattern;
    }

    @Override
    public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
        // A null value appends nothing, not the text "null".
        if (obj == null) {
            return toAppendTo;
        }
        try {
            // Only 0 selects dates; 1 and any other value take the number branch.
            if (type == 0) {
                // SimpleDateFormat reads a Number as epoch milliseconds.
                if (obj instanceof Date || obj instanceof Number) {
                    toAppendTo.append(new SimpleDateFormat(pattern).format(obj));
                } else {
                    toAppendTo.append(Utility.decodeTimestamp(pattern, obj.toString()));
                }
            } else {
                // Text is trimmed and read as a BigDecimal, so "  12.5 " with the pattern
                // "#,##0.00" gives "12.50"; text such as "abc" throws here and lands in the catch.
                Object number = obj instanceof Number ? obj : new BigDecimal(obj.toString().trim());
                toAppendTo.append(new DecimalFormat(pattern).format(number));
            }
        } catch (Exception e) {
            // A bad pattern also ends up here, because the format constructors throw inside the
            // try.
            toAppendTo.append(obj);
        }
        return toAppendTo;
    }

    @Override
    public Object parseObject(String source, ParsePosition pos) {
        return type == 0 ? new SimpleDateFormat(pattern).parseObject(source, pos)
                : new DecimalFormat(pattern).parseObject(source, pos);
    }
}
