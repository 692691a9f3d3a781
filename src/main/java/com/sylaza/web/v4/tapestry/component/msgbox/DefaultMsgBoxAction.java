/*
 * Remembers, per staff member and message content, which message boxes the user asked not to show
 * again. A noshow action records the pair in a static map shared by every instance. hasShowContent
 * later reports whether that pair was recorded.
 */
package com.sylaza.web.v4.tapestry.component.msgbox;

import com.valvalio.common.data.IData;
import com.valvalio.common.util.ITips;
import com.valvalio.common.util.MD5Util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DefaultMsgBoxAction implements ITips
{

    /**
     * Keyed by staffId followed by the MD5 hex of content; each value is the data passed to the
     * first noshow call for that key.
     */
    private static Map msgboxInfos = new ConcurrentHashMap();

    @Override
    public boolean hasShowContent(IData data)
    {
        boolean hasShow = false;
        if (data != null)
        {
            String content = data.getString("content");
            String staffId = data.getString("staffId");
            if (content != null && !"".equals(content))
            {
                String key = staffId + MD5Util.hexdigest(content);
                if (msgboxInfos.get(key) != null)
                {
                    hasShow = true;
                }
            }
        }
        return hasShow;
    }

    @Override
    public boolean action(String actionType, IData data)
    {
        boolean result = false;
        if (actionType != null && !"".equals(actionType))
        {
            if ("noshow".equals(actionType))
            {
                String content = data.getString("content");
                String staffId = data.getString("staffId");
                if (content != null && !"".equals(content))
                {
                    String key = staffId + MD5Util.hexdigest(content);
                    if (msgboxInfos.get(key) == null)
                    {
                        msgboxInfos.put(key, data);
                    }
                    // Returns true even when the key was already recorded, and the first stored
                    // data is kept.
                    result = true;
                }
            }
            else if ("close".equals(actionType) || "ok".equals(actionType))
            {
                // close and ok change no state; any other non-empty action type returns false.
                result = true;
            }
        }
        return result;
    }

}
