/*
 * Renders a print button and the client script behind it. A template code and a version must come
 * either from the code and version bindings or from the url's query string, or rendering fails.
 * The code loads print.js, then registers a script that creates window.Print_<id> through
 * Wade.print and passes it any params and template params. It then writes a button whose onclick
 * calls printHTML, printPage or printDoc on that same object. In an ajax request the script is
 * written inline; otherwise it is added to the page.
 */
package com.sylaza.web.v4.tapestry.component.print;

import com.valvalio.web.BaseComponent;
import com.sylaza.web.lang.Lang;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * 打印组件(默认打印模版类型)
 * 
 **/
public abstract class Print extends BaseComponent {

	public abstract String getName();

	public abstract String getUrl();

	public abstract String getSubsys();

	public abstract String getPageName();

	public abstract String getListenerName();

	public abstract String getPrintType();

	public abstract String getParams();

	public abstract String getBeforeAction();
	public abstract String getTemplateParams();
	
	public abstract String getTitle();

	public abstract String getCode();

	public abstract String getVersion();

    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        if (cycle.isRewinding()) {
            return;
        }
        // && binds tighter than ||, so this throws when the code is blank and the url lacks
        // "template_code", or when the version is blank and the url lacks "version". For example,
        // a blank code with url "a.do?template_code=T1&version=2" passes.
        if(StringUtils.isBlank(this.getCode())&&this.getUrl().indexOf("template_code")==-1||StringUtils.isBlank(this.getVersion())&&this.getUrl().indexOf("version")==-1)
        	throw new ApplicationRuntimeException("Param code or version @Print must be exist",this,null,null);
    	// An ajax response writes print.js into its own output. A full render adds print.js to the
    	// page resources instead.
    	boolean isAjax = isAjaxServiceReuqest(cycle);
    	if(isAjax) includeScript(writer, "v4/component/print/print.js", true, false);
    	else this.getPage().addResAfterBodyBegin("v4/component/print/print.js", true, false);
        
        String name = getName();
        // A blank name binding falls back to the component id.
        if(Tapestry.isBlank(name)) name = getId();
        String id = null;
        IBinding idBinding = getBinding("id");
        // The id binding is used only when it is non-blank; otherwise the id is the name.
        if (idBinding != null&&!Tapestry.isBlank(idBinding.getString()))
            id = idBinding.getString();
        if(id==null||"".equals(id)) id = name;
        
        // A non-blank binding wins over the url; getDataFromUrl gives "" when the key is absent.
        String codeValue = StringUtils.isNotBlank(this.getCode())?this.getCode():getDataFromUrl(this.getUrl(),"template_code");
        String versionValue = StringUtils.isNotBlank(this.getVersion())?this.getVersion():getDataFromUrl(this.getUrl(),"version");
        
        StringBuilder script = new StringBuilder();
        // Values are concatenated as they are, so a null beforeAction becomes text: id p1, code
        // T1, version 2 gives "window.Print_p1= Wade.print('p1','T1','2','null');".
        script.append("window.Print_"+id+"= Wade.print('"+id+"','"+codeValue+"','"+versionValue+"','"+getBeforeAction()+"');");
        if(StringUtils.isNotBlank(getParams()))script.append("window.Print_"+id+".updateParams('"+getParams()+"');");
        if(StringUtils.isNotBlank(getTemplateParams()))script.append("window.Print_"+id+".addTemplateParams('"+getTemplateParams()+"');");
        if(isAjax)this.addScriptContent(writer, script.toString());
        else this.getPage().addScriptAfterBodyBegin("Print_"+id,script.toString());
        writer.begin("button");
        writer.attribute("id", id);
        writer.attribute("name", name);
        writer.attribute("type", "button");
        // These become JavaScript arguments: a blank url, page or listener becomes '', while a
        // blank subsys becomes undefined.
        String urlStr = StringUtils.isNotBlank(this.getUrl())?"'"+this.getUrl()+"'":"''";
        String subSysStr = StringUtils.isNotBlank(this.getSubsys())?"'"+this.getSubsys()+"'":"undefined";
        String pageStr = StringUtils.isNotBlank(this.getPageName())?"'"+this.getPageName()+"'":"''";
        String listenerStr = StringUtils.isNotBlank(this.getListenerName())?"'"+this.getListenerName()+"'":"''";
        // An HTML print type uses printHTML when a url is set and printPage otherwise; any other
        // print type, null included, uses printDoc.
        if("HTML".equals(getPrintType())){
        	if(StringUtils.isNotBlank(this.getUrl())){
        		writer.attribute("onclick","window.Print_"+id+".printHTML("+urlStr+",'')");
        	}else{
        		writer.attribute("onclick","window.Print_"+id+".printPage("+subSysStr+","+pageStr+","+listenerStr+",'')");
        	}
        }
        else{
        	writer.attribute("onclick","window.Print_"+id+".printDoc("+urlStr+",'')");
        }
        // The four attributes written here are excluded, so informal parameters cannot write them
        // a second time.
        this.renderInformalParameters(writer, cycle, new String[]{"onclick","id","name","type"});
        writer.begin("i");
        writer.attribute("class", "e_ico-print");
        writer.end("i");
        writer.begin("span");
        // The title is printed raw; without one, the localized default text from Lang is used.
        writer.printRaw(StringUtils.isNotBlank(this.getTitle())?this.getTitle():Lang.get("web.v4.tapestry.component.print.do-print"));
        writer.end();
        writer.end();
    }

	/**
	 * Returns the text after the first "key=" and up to the next "&". For example,
	 * "a.do?template_code=T9&version=3" with the key "version" splits into
	 * ["a.do?template_code=T9&", "3"] and gives "3".
	 */
	private String getDataFromUrl(String url,String key) {
		String value = "";
		String [] urlDatas = url.split(key+"=");
		if(urlDatas.length>=2){
			String valueData = urlDatas[1];
			value = valueData.split("&")[0];
		}
		return value;
	}
}
