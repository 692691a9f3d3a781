/*
 * Renders a search text input, plus a hidden value input when valueCode is set, and registers the
 * script that drives them. The code loads search.js and builds a config object from the bindings.
 * It then creates window.Search_<id> through Wade.Search. The input's key and click handlers look
 * that object up by the same id through Wade.Search.get, so the markup id and the script id must
 * match. Options come either from searchData passed inline or from a getAjaxData call made at
 * startup.
 */
package com.sylaza.web.v4.tapestry.component.search;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataset;
import com.valvalio.web.BaseComponent;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * 用户输入查询组件
 * 
 **/
public abstract class Search extends BaseComponent {
	
	public abstract String getName();
	
	public abstract String getPageName();
	
	public abstract String getListenerName();
	
	public abstract String getClassName();
	
	public abstract String getMethodName();
	
	public abstract String getComponentId();
	
	public abstract String getDefaultText();
	
	public abstract IData getParams();
	
	public abstract String getOptionClass();
	
	public abstract IDataset getSearchData();
	
	public abstract String getAfterAction();
	
	public abstract String getClickAction();
	
	public abstract String getKeyDownAction();
	
	public abstract String getKeyUpAction();
	
	public abstract String getOptionClickAction();
	
	public abstract String getEnterAction();
	
	public abstract String getOptionEnterAction();
	
	public abstract boolean isDynamicComponent();
	
	public abstract String getValueCode();
	
	public abstract String getSearchCode();
	
	public abstract String getSearchPosition();
	
	public abstract String getWidth();
	
	public abstract String getMaxOption();

    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        if (cycle.isRewinding()) {
            return;
        }
    	boolean isAjax = isAjaxServiceReuqest(cycle);
    	if(isAjax) this.includeScript(writer, "v4/component/search/search.js", true, false);
    	else this.getPage().addResAfterBodyBegin("v4/component/search/search.js", true, false);
    	String name = this.getName();
		if(StringUtils.isBlank(name)){
			name = getId();
			// The "$" is replaced only when the name is derived from the component id, because the
			// id ends up in the JavaScript name window.Search_<id>. For example, "Search$0"
			// becomes "Search_0".
			if(name!=null&&name.indexOf("$")!=-1){
				name = name.replaceAll("\\$", "_");
			}
		}
		String id = null;
		IBinding idBinding = getBinding("id");
		// Unlike in Print, a blank id binding is taken as is; an empty or null value then falls
		// back to the name.
		if(idBinding!=null){
			id = idBinding.getString();
		}
		
		if(id==null||"".equals(id)) id = name;
		
		// The hidden input uses valueCode as both its name and its id, and it is written before
		// the text input.
		if(StringUtils.isNotBlank(getValueCode())){
			writer.begin("input");
			writer.attributeRaw("type","hidden");
			writer.attribute("name",getValueCode());
			writer.attribute("id",getValueCode());
			writer.end();
		}
		
		writer.begin("input");
		writer.attributeRaw("type","text");
		writer.attribute("name",name);
		writer.attribute("id",id);
		// attributeRaw writes the handlers unescaped. They look the Search object up by id when
		// the event fires, so they work once the registered script has run.
		writer.attributeRaw("onkeydown","Wade.Search.get('"+id+"').keyDownAction(Wade(this),event) ");   
		writer.attributeRaw("onkeyup","Wade.Search.get('"+id+"').keyUpAction(Wade(this),event) ");
		// Each optional action name is written as an attribute only when it is non-blank.
		if(StringUtils.isNotBlank(getKeyDownAction())) writer.attribute("keyDownAction",getKeyDownAction());
		if(StringUtils.isNotBlank(getKeyUpAction())) writer.attribute("keyUpAction",getKeyUpAction());
		if(StringUtils.isNotBlank(getEnterAction())) writer.attribute("enterAction",getEnterAction());
		if(StringUtils.isNotBlank(getOptionEnterAction())) writer.attribute("optionEnterAction",getOptionEnterAction());
		if(StringUtils.isNotBlank(getAfterAction())) writer.attribute("afterAction",getAfterAction());
		if(StringUtils.isNotBlank(getClickAction())) writer.attribute("clickAction",getClickAction());
		if(StringUtils.isNotBlank(getOptionClickAction())) writer.attribute("optionClickAction",getOptionClickAction());
		if(StringUtils.isNotBlank(getDefaultText())) writer.attribute("value",getDefaultText());
		writer.attributeRaw("onclick","Wade.Search.get('"+id+"').clickAction(Wade(this),event)");
		writer.end();
		
		StringBuilder config = new StringBuilder();
		config.append("{");
		// dynamic is emitted as a quoted string, "true" or "false", not as a boolean.
		config.append("dynamic:\""+isDynamicComponent()+"\"");
		if(StringUtils.isNotBlank(getSearchCode())) config.append(",searchCode:\""+getSearchCode()+"\"");
		if(StringUtils.isNotBlank(getValueCode())) config.append(",valueCode:\""+getValueCode()+"\"");
		// searchPosition, width and maxOption are appended unquoted, so they are read as
		// JavaScript expressions. Of the quoted values, only defaultText is passed through
		// escapeJavaScript.
		if(StringUtils.isNotBlank(getSearchPosition())) config.append(",searchPosition:"+getSearchPosition());
		if(StringUtils.isNotBlank(getDefaultText())) config.append(",defaultText:\""+StringEscapeUtils.escapeJavaScript(getDefaultText())+"\"");
		if(StringUtils.isNotBlank(getWidth())) config.append(",width:"+getWidth());
		if(StringUtils.isNotBlank(getMaxOption())) config.append(",maxOption:"+getMaxOption());
		if(StringUtils.isNotBlank(this.getComponentId())) config.append(",componentId:\""+getComponentId()+"\"");
		if(StringUtils.isNotBlank(getDefaultText())) config.append(",defaultText:\""+StringEscapeUtils.escapeJavaScript(getDefaultText())+"\"");
		if(StringUtils.isNotBlank(this.getOptionClass())) config.append(",optionClass:\""+this.getOptionClass()+"\"");
		if(StringUtils.isNotBlank(this.getClassName())) config.append(",clazz:\""+this.getClassName()+"\"");
		if(StringUtils.isNotBlank(this.getMethodName())) config.append(",method:\""+this.getMethodName()+"\"");
		config.append("}");
		
		// A blank page name or listener name is passed as undefined rather than ''.
		String pageName = StringUtils.isNotBlank(this.getPageName())?"'"+this.getPageName()+"'":"undefined";
		String listenerName = StringUtils.isNotBlank(this.getListenerName())?"'"+this.getListenerName()+"'":"undefined";
		StringBuilder script = new StringBuilder();
		script.append("window.Search_"+id+"=Wade.Search('"+id+"',"+pageName+","+listenerName+","+config.toString()+");");
		// The params IData's toString output is inserted as a JavaScript literal.
		if(this.getParams()!=null) script.append("window.Search_"+id+".setParams("+getParams().toString()+");");
		// Non-empty searchData is set directly. Otherwise, a non-dynamic search with a listener, a
		// componentId, or both a class and a method fetches its data once at init. A dynamic
		// search does neither.
		if(getSearchData()!=null&&getSearchData().size()>0){
			script.append("window.Search_"+id+".setSearchData(new Wade.DatasetList("+this.getSearchData().toString()+"));");
		}else if(!isDynamicComponent()&&(StringUtils.isNotBlank(getListenerName())||StringUtils.isNotBlank(this.getComponentId())||(StringUtils.isNotBlank(this.getMethodName())&&StringUtils.isNotBlank(this.getClassName())))) 
			script.append("window.Search_"+id+".getAjaxData();");
		// A full render wraps the script in Wade(function(){...}) under the key
		// "Search_<id>_config". The ajax path adds the script without that wrapper.
		if(isAjax) this.addScriptContent(writer, script.toString());
		else this.getPage().addScriptAfterBodyBegin("Search_"+id+"_config","Wade(function(){\r\n"+script.toString()+"\r\n});");
    }

}
