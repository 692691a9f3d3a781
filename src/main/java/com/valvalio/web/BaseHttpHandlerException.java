/*
 * AJAX handler whose Exception method turns a "message" request parameter into a localized text
 * and passes it to Utility.error.
 */
package com.valvalio.web;

import com.valvalio.common.util.Utility;
import com.sylaza.web.lang.Lang;

public class BaseHttpHandlerException extends BaseHttpHandler {
    
    public BaseHttpHandlerException() {
        super();
    }

    public int getType() {
        return TYPE_AJAX;
    }

    public void Exception() throws Exception {
        String message = this.getParameter("message");
        // Only values beginning with @ name a Lang key; all others fall back to the
        // undefined-10000 text, and so do unknown keys.
        if (message==null||"".equals(message.trim())||!message.startsWith("@")) {
            message = Lang.get("undefined-10000");
        } else {
            message = message.substring(1);
            message = Lang.get(message, Lang.get("undefined-10000"));
        }
        Utility.error(message);
    }

}
