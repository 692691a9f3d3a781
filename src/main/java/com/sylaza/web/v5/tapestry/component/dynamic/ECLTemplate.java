/*
 * Reads class-path text resources into single strings and caches them by path in a shared
 * concurrent map. A check outside the lock keeps cached lookups unsynchronized, and the second
 * check inside stops two threads loading the same path.
 */
package com.sylaza.web.v5.tapestry.component.dynamic;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.util.Utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ECLTemplate {
	private static Map<String, String> cacheHtml = new ConcurrentHashMap<String, String>();
	
	public static String getTemplate(String htmlSrc){
		if(!cacheHtml.containsKey(htmlSrc)){
			synchronized(cacheHtml){
				if(cacheHtml.containsKey(htmlSrc)){
					return cacheHtml.get(htmlSrc);
				}
				StringBuilder sb = new StringBuilder();
				String str = "";
				// The resource stream and its reader are closed when the read ends or fails.
				try (InputStream in = Utility.getClassResourceStream(htmlSrc);
						BufferedReader br = new BufferedReader(new InputStreamReader(in, GlobalCfg.getCharset()))) {
					// Line terminators are dropped: readLine strips them and nothing is appended
					// between lines.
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
				// A failed read still caches whatever was read, possibly nothing, so later calls
				// do not retry that path.
				cacheHtml.put(htmlSrc, sb.toString());
				return sb.toString();
			}
		}
		return cacheHtml.get(htmlSrc);
	}
}
