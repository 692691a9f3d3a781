/*
 * Content handler that writes JavaScript variable declarations: init emits release, province and
 * resource-path settings plus a subsys_cfg object built from SystemCfg.getSubsys, and session
 * emits the current session id. Both set the content type to text/javascript. Because
 * enableBrowserCache is on, the inherited beforeMethodInvoke tags responses with the
 * release-number ETag and a max-age of 648400 seconds.
 */
package com.valvalio.web;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.config.SystemCfg;

import java.io.Writer;
import java.util.ArrayList;
import java.util.Map;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;

public class BaseHttpHandlerJSVariable extends BaseHttpHandler {

    public BaseHttpHandlerJSVariable() {
        super();
    }

    public int getType() {
        return TYPE_CONTENT;
    }

	public int getMaxAge() {
		return 648400;
	}

	public boolean enableBrowserCache() {
		return true;
	}

	/**
	 * Wraps a value in double quotes as given, so abc becomes "abc"; null becomes the bare literal
	 * null.
	 */
	private String getScriptValue(String value) {
		return value==null?"null":"\""+value+"\"";
    }

	public void init(Writer writer, BaseContext context) throws Exception {
        this.setContentType("text/javascript");

        Map<String, String> subsys = SystemCfg.getSubsys();

        writer.write("var releaseNumber="+this.getScriptValue(GlobalCfg.getReleaseNumber()));
        writer.write(",provinceCode="+this.getScriptValue(SystemCfg.provinceCode));
        writer.write(",webResourcePath="+this.getScriptValue(GlobalCfg.getWebResourcePath()));
        writer.write(",wadeWebResourcePath="+this.getScriptValue(SystemCfg.wadeWebResourcePath));
        writer.write(",wadeWebResourceVersion="+this.getScriptValue(SystemCfg.wadeWebResourceVersion));
        writer.write(";\r\n");
        writer.write("var subsys_cfg={");
        
        // A null or empty map leaves the output as var subsys_cfg={}; otherwise each entry k=v
        // adds "k":"v", joined by commas.
        if (subsys!=null&&subsys.size()>0) {
            ArrayList<String> buf = new ArrayList<String>();
            for (Map.Entry<String, String> entry : subsys.entrySet()) {
                buf.add("\""+entry.getKey()+"\":\""+entry.getValue()+"\"");
            }
            writer.write(StringUtils.join(buf.toArray(), ","));            
        }
        writer.write("};");
    }
	
    public void session(Writer writer, BaseContext context) throws Exception {
        this.setContentType("text/javascript");
        
        String sessionId = null;
        HttpSession session = this.getSession();
        if (session!=null) {
            sessionId = session.getId();
        }

        // True only when the request attribute is exactly the string "true".
        boolean sessionIdFromUrl = "true".equals(this.getRequest().getAttribute("WADE-SNA-REQ-TAG:SESSIONID-FROM-URL"));
        
        writer.write("var SESSIONID="+this.getScriptValue(sessionId));
        writer.write(",sessionIdFromUrl="+sessionIdFromUrl);
        writer.write(";\r\n");
    }


}
