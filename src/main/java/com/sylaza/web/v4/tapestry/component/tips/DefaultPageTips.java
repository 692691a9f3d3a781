/*
 * Remembers which tips a user asked not to see again, in a static in-memory map shared by every
 * instance. Entries are keyed by the staffId text followed by the MD5 hex digest of the tip
 * content. hasShowContent looks a key up; action("noshow") adds one.
 */
package com.sylaza.web.v4.tapestry.component.tips;

import com.valvalio.common.data.IData;
import com.valvalio.common.util.ITips;
import com.valvalio.common.util.MD5Util;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * tips
 */
public class DefaultPageTips implements ITips {
	
	/**
	 * Entries are never removed here, so a dismissal lasts as long as the class stays loaded.
	 */
	private static Map tipsInfos = new ConcurrentHashMap();

	@Override
	public boolean hasShowContent(IData data) {
		if(data != null){
		    String content = data.getString("content");
		    String staffId = data.getString("staffId");
		    // String concatenation turns a null staffId into the prefix "null".
		    String key=staffId+MD5Util.hexdigest(content);
		    if(tipsInfos.get(key) != null){
		    	 return true;
		    }
		}
		return false;
	}

	@Override
	public boolean action(String actionType, IData data) {
		boolean result=false;
		if(actionType != null && !"".equals(actionType)){
		    // Only the first data stored under a key is kept, yet "noshow" returns true either
		    // way. "close" stores nothing and returns true; any other type returns false.
		    if("noshow".equals(actionType)){
		        String content = data.getString("content");
		        String staffId = data.getString("staffId");
		        String key=staffId+MD5Util.hexdigest(content);
		        if(tipsInfos.get(key) == null){
		        	tipsInfos.put(key, data);
		        }
		        result=true;
		    }else if("close".equals(actionType)){
		    	result=true;
		    }
		}
		return result;
	}

}
