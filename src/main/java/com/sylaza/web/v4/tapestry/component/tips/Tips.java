/*
 * Renders a dismissable tip box and also answers its Ajax actions. A normal render asks the shared
 * ITips whether the current user already dismissed this content and hides the box if so. It then
 * writes a "delete" link, a "close" link, a hidden input with the custom data and the content, and
 * registers a Wade.tips script. When the request parameter wade_renderType is "1", renderComponent
 * instead runs doAction, which calls the ITips and returns a {result} map rather than markup.
 */
package com.sylaza.web.v4.tapestry.component.tips;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseComponent;
import com.sylaza.web.lang.Lang;

import javax.servlet.http.HttpServletRequest;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * <p>
 * 页面提示组件
 */
public abstract class Tips extends BaseComponent {

	public abstract String getContent();
	
	public abstract String getLinkVal();
	
	/**
	 * 是否显示链接 ,即 不在显示
	 */
	public abstract boolean isShowLink();
	/**
	 * 是否显示关闭
	 */
	public abstract boolean isShowClose();
	/**
	 * 自定义数据
	 */
	public abstract String getCustomData();
	

	/**
	 * 渲染组件内容
	 * 
	 * @param writer
	 * @param cycle
	 */
	protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
		if (cycle.isRewinding()) {
			return;
		}
		String type = cycle.getRequestContext().getRequest().getParameter("wade_renderType");
		if ("1".equals(type)){
			//执行Action动作type
			this.doAction(writer, cycle);
			return ;
 		}
		boolean isAjax = isAjaxServiceReuqest(cycle);
		if (isAjax) {
			includeScript(writer, "v4/component/tips/tips.js", true, false);
		} else {
			this.getPage().addResAfterBodyBegin("v4/component/tips/tips.js", true, false);
		}
		String id = getId();
		if (id == null || "".equals(id)){
			// An empty id is reported through Utility.error; rendering below uses the id for the
			// div, x_tips and the window.Tips_<id> name.
			Utility.error("Tips:component id is required");
		}
		
		String linkVal = getLinkVal();
		if (linkVal == null || "".equals(linkVal)){
			// Without linkVal, the label comes from the "web.v4.tapestry.component.tips.link-val"
			// message key.
			linkVal = Lang.get("web.v4.tapestry.component.tips.link-val");
		}
		
		String content = this.getContent();
		String customData = this.getCustomData();
		//渲染前判断是是否展现
		IData data=new DataMap();
		data.put("content", content);
		data.put("staffId", this.getVisit().get("login_userId"));
		data.put("customData", customData);
		boolean hasShow=PageTipsCreatorFactory.getTips().hasShowContent(data);
		
		writer.begin("div");
		writer.attributeRaw("id", id);
		writer.attributeRaw("class", "c_tip");
		writer.attributeRaw("x_tips", id);
		// A tip already dismissed is written hidden but still rendered. The hasShow attribute
		// below is always the literal "false".
		if( hasShow ){
			//用户设置过已经了解后,不在显示
			writer.attributeRaw("style", "display:none;");
		}else{
			writer.attributeRaw("style", "");
		}
		writer.attributeRaw("hasShow", "false");
		// "id" is excluded because it was written above.
		this.renderInformalParameters(writer, cycle,new String[]{"id"});
		//start Tips
		writer.printRaw("	<div x_tips_type=\"fn\" class=\"fn\">\n");
		// The "delete" link holds the linkVal label and is hidden unless isShowLink() is true.
		writer.printRaw("		<a x_tips_fn=\"delete\" href=\"#nogo\" class=\"delete\"");
		if( ! isShowLink() )
			writer.printRaw(" style=\"display:none;\"");
		writer.printRaw(">"+linkVal+"</a>\n");
		writer.printRaw("		<a x_tips_fn=\"close\" href=\"#nogo\" class=\"close\"");
		if( isShowClose() )
			writer.printRaw(" style=\"\"");
		else
			writer.printRaw(" style=\"display:none;\"");
		writer.printRaw("></a>\n");
		
		// customData and content are written verbatim through printRaw; a null value prints as
		// "null", and markup in content renders as markup.
		writer.printRaw("		<input x_tips_fn=\"custom\" type=\"hidden\" value=\""+customData+"\"/>\n");
		writer.printRaw("	</div>\n");
		writer.printRaw("	<div x_tips_type=\"content\" class=\"content\">");
		writer.printRaw(content+"</div>\n");
		writer.end("div");
		
		StringBuilder script=new StringBuilder();
		script.append("window.Tips_"+id+"=Wade.tips(\""+id+"\");\n");
		
		if (isAjax) {
			this.addScriptContent(writer,script.toString());
		}else{
			// On a full page the script is wrapped in Wade(function(){...}) and keyed "Tips_" +
			// id. On Ajax it is added bare.
			this.getPage().addScriptBeforeBodyEnd("Tips_"+id, "Wade(function(){\r\n"+script.toString()+"\r\n});");
		}
	}
	
	/**
	 * <p>Tips(提示)组件Ajax请求Action动作
	 * @param writer
	 * @param cycle
	 */
	public void doAction(IMarkupWriter writer, IRequestCycle cycle){
		// The tip content arrives as "ct" and the custom data as "cd", and the staff id comes from
		// the visit, mirroring renderComponent's map.
		HttpServletRequest request = cycle.getRequestContext().getRequest();
        String actionType = request.getParameter("actionType");
        IData data=new DataMap();
        data.put("content", request.getParameter("ct"));
        data.put("staffId", this.getVisit().get("login_userId"));
        data.put("customData", request.getParameter("cd"));
        boolean actionResult=false;
        // "hasShow" is a read-only query; every other actionType, null included, goes to action().
        // In DefaultPageTips that gives true for "noshow" and "close" and false otherwise.
        if("hasShow".equals(actionType)){
        	actionResult = PageTipsCreatorFactory.getTips().hasShowContent(data);
        }else{
        	actionResult = PageTipsCreatorFactory.getTips().action(actionType,data);
        }
        IData result = new DataMap();
        result.put("result", actionResult);
        
        // The reply is the {result: boolean} map passed to setAjax, and setRenderContent(false) is
        // called so the component writes no markup.
        this.getContext().setAjax(result);
        this.setRenderContent(false);
	}

}
