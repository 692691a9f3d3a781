/*
 * Loads a class-path resource as text in the configured charset and caches it by path in a static
 * map, so each path is read from the class path once for the life of the class.
 */
package com.sylaza.web.v4.tapestry.component.dynamic;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.util.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ECLTemplate {

    private static Map<String, String> cacheHtml = new ConcurrentHashMap<String, String>();

    /**
     * Cached paths are served without locking. Inside the lock the check is repeated, so two
     * threads asking for the same new path read it only once. The single lock means loads of
     * different new paths wait for each other. Lines are joined with no separator, so line breaks
     * are lost. If reading fails, the error is logged and whatever was read so far is still cached
     * and returned.
     */
    public static String getTemplate(String htmlSrc) {
        if (!cacheHtml.containsKey(htmlSrc)) {
            synchronized (cacheHtml) {
                if (cacheHtml.containsKey(htmlSrc)) {
                    return cacheHtml.get(htmlSrc);
                }
                StringBuilder sb = new StringBuilder();
                String str = "";
                try (BufferedReader br = new BufferedReader(new InputStreamReader(Utility.getClassResourceStream(htmlSrc), GlobalCfg.getCharset()))) {
                    while ((str = br.readLine()) != null) {
                        sb.append(str);
                    }
                } catch (UnsupportedEncodingException e1) {
                    e1.printStackTrace();
                    Utility.error(e1);
                } catch (IOException e) {
                    e.printStackTrace();
                    Utility.error(e);
                }
                cacheHtml.put(htmlSrc, sb.toString());
                return cacheHtml.get(htmlSrc);
            }
        } else {
            return cacheHtml.get(htmlSrc);
        }

    }
}
