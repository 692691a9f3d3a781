/*
 * Renders a JavaScript link as an <a> element with href javascript:void(0) for type "a" or
 * "image", matched case-insensitively with a null type treated as "a". Any other type writes
 * nothing. Query parameters go into a "parameters" attribute and the disabled state into "active"
 * and an e_dis class. A bound onclick only runs while active is not "false". Image links show an
 * e_pic image, text links an optional e_ico icon and the value.
 */
package com.sylaza.web.v4.tapestry.component.base;

import com.valvalio.web.BaseComponent;
import com.valvalio.web.util.BaseUtil;

import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * 链接
 *
 * type支持a(文字链接)与image(图片链接)，其它类型不输出
 * 
 */
public abstract class Redirect extends BaseComponent {
    
    private static final String REDIRECT_TYPE_HREF = "a";
    private static final String REDIRECT_TYPE_IMAGE = "image";
    
    public abstract String getValue();

    public abstract String getType();
    
    public abstract String getIco();
    
    public abstract Object getParameters();
    
    public abstract Object getKeys();
    
    public abstract String getTitle();
    
    public abstract String getImgsrc();
    
    public abstract String getOnclick();
    
    public abstract int getCols();
    
    public abstract boolean isDisabled();


    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {

        if (cycle.isRewinding()) return;

        String value=this.getValue();
        String type=this.getType();
        String ico=this.getIco();
        String imgsrc=this.getImgsrc();
        
        Object params=this.getParameters();
        Object keys=this.getKeys();
        
        String onclick=this.getOnclick();
        String title=this.getTitle();
        
        int cols=this.getCols();
        
        boolean disabled=this.isDisabled();
        
        String css=null;
       
        IBinding cls = getBinding("class");

        if(cls!=null){
            String classStr=cls.getString();
            if(!"".equals(classStr)) css=classStr;
        }
       
        // A null type means a text link; other types are lowercased, so "IMAGE" matches too.
        type=type==null?REDIRECT_TYPE_HREF:type.toLowerCase();
        
        String parameters=null;
        // A string is used as is with "&" put in front unless it already starts with one, e.g.
        // "id=5" becomes "&id=5". Other objects go through BaseUtil.getParameters with the keys.
        if(params instanceof String){
            parameters=params.toString();
            parameters=(!parameters.startsWith("&")?"&":"")+parameters;
        }else{
            parameters=BaseUtil.getParameters(params,keys);
        }
  
        if(!REDIRECT_TYPE_HREF.equals(type)&&!REDIRECT_TYPE_IMAGE.equals(type)) return;

        writer.begin("a");
        writer.attributeRaw("href", "javascript:void(0)");
        writer.attributeRaw("parameters", parameters);

        writer.attribute("title",title==null?value:title);
        
        // When disabled, e_dis is appended to any bound class. When enabled, the class is written
        // only if one is bound and non-empty.
        if(disabled){
            if(css!=null){
                writer.attributeRaw("class", css+" e_dis");
            }else{
                writer.attributeRaw("class", "e_dis");
            }
        }else{
            if(css!=null) {
                writer.attributeRaw("class", css);
            }
        }
        writer.attribute("active", !disabled);
        if(onclick!=null){
            // The handler reads the active attribute at click time, so the bound onclick is
            // skipped when it is "false".
            writer.attributeRaw("onclick", "if(Wade.attr(this, 'active')=='false'){return false;}else{"+onclick+"}");
        }
        
        this.renderInformalParameters(writer, cycle);
        // The template body is written inside the link before the image or text.
        this.renderBody(writer,cycle);


        if(REDIRECT_TYPE_IMAGE.equals(type)){
            // A null imgsrc gives an empty src.
            writer.printRaw("<span class=\"e_pic\"><img src=\""+(imgsrc==null?"":imgsrc)+"\" /></span>");
        }else{
            if(ico!=null&&!"".equals(ico)){
                writer.printRaw("<i class=\"e_ico-"+ico+"\"></i>");
            }
            writer.printRaw("<span>");
            // print escapes the text, unlike the printRaw calls around it; the value is passed
            // through BaseUtil.getPartStr with cols.
            if(value!=null) writer.print(BaseUtil.getPartStr(value, cols));
            writer.printRaw("</span>");
        }
        
        writer.end();
    }

}
