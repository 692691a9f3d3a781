/*
 * A single shared parser takes the message from the cause that Utility.getBottomException finds,
 * falls back to a language text when that message is blank, and prints the full trace of the outer
 * throwable. The result is an immutable wrapper whose code is always "-1".
 */
package com.sylaza.web.util;

import com.valvalio.common.exce.IExceptionWrapper;
import com.valvalio.common.util.Utility;
import com.sylaza.web.lang.Lang;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Turns an exception into the code, info and stack that an error response carries.
 */
public class ExceptionParser {

    /**
     * Every wrapper returned by parse carries this code, whatever the exception.
     */
    private static final String ERROR_CODE = "-1";

    /**
     * Passed to Lang.get both as the key and as the second argument.
     */
    private static final String UNDEFINED_ERROR = "undefined-10000";

    private static final ExceptionParser instance = new ExceptionParser();

    private ExceptionParser() {

    }

    public static ExceptionParser getInstance() {
        return instance;
    }

    /**
     * The info is the message of the innermost cause; a blank message gives the text of
     * undefined-10000.
     */
    public IExceptionWrapper parse(Throwable ex) {
        Throwable root = Utility.getBottomException(ex);
        String message = root == null ? null : root.getMessage();
        String info;
        // A null root, a null message and a message of only spaces all take the fallback text.
        if (message == null || message.trim().length() == 0) {
            info = Lang.get(UNDEFINED_ERROR, UNDEFINED_ERROR);
        } else {
            info = message;
        }
        // The trace is printed from ex itself, not from root, so it shows the whole cause chain; a
        // null ex gives an empty stack string.
        StringWriter stack = new StringWriter();
        if (ex != null) {
            PrintWriter pw = new PrintWriter(stack);
            ex.printStackTrace(pw);
            pw.flush();
        }
        return new ExceptionWrapper(ERROR_CODE, info, stack.toString());
    }

    /**
     * Immutable holder of the three strings, created only by parse.
     */
    private static class ExceptionWrapper implements IExceptionWrapper {

        private final String code;

        private final String info;

        private final String stack;

        ExceptionWrapper(String code, String info, String stack) {
            this.code = code;
            this.info = info;
            this.stack = stack;
        }

        public String getCode() {
            return code;
        }

        public String getInfo() {
            return info;
        }

        public String getStack() {
            return stack;
        }
    }
}
