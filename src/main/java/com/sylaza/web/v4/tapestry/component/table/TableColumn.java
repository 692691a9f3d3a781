/*
 * Renders one table cell. When no value is bound, it renders its body into a string, strips the
 * tags and whitespace from it, and stores the result as the value. A blank name becomes
 * "TableColumn" and a blank type becomes "default". The value is cleared after each render, so the
 * next row captures its own body again.
 */
package com.sylaza.web.v4.tapestry.component.table;

import com.valvalio.web.BaseTempComponent;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.html.HTMLWriter;

/**
 * 表格列组件
 * 
 */
public abstract class TableColumn extends BaseTempComponent {

    public abstract String getName();
    public abstract String getType();
    public abstract String getValue();
    public abstract Object getSource();
    public abstract String getTitle();
    public abstract String getPageName();
    public abstract String getListenerName();
    public abstract String getParams();
    public abstract void setName(String name);
    public abstract void setType(String type);
    public abstract void setValue(String value);
    
    /* (non-Javadoc)
     * @see org.apache.tapestry.AbstractComponent#renderComponent(org.apache.tapestry.IMarkupWriter, org.apache.tapestry.IRequestCycle)
     */
    @Override
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        if (cycle.isRewinding()) {
            return;
        }
        
        String name = getName();
        
        if(name==null||"".equals(name)){
        	setName("TableColumn");
        }
        
        String value = getValue();
        if(value==null){
        	
            StringWriter stringWriter = new StringWriter();
            IMarkupWriter markupWriter = new HTMLWriter(new PrintWriter(stringWriter));
            // The call goes to super.renderBody because this class's own renderBody does nothing.
            super.renderBody(markupWriter, cycle);
            value = stringWriter.toString();
            if(!"".equals(value)){
            	// 去掉换行、空白和标签，只保留文本
            	value = value.replaceAll("\\r|\\n|(\\s|\\u00A0)+|<\\/?.+?>", "");
            }
            setValue(value);
        }        
        String type = getType();
        if(type==null||"".equals(type)){
        	type = "default";
        	this.setType(type);
        }
        
        writer.begin("td");
        writer.attribute("type", type);
        // Only type is excluded from informal parameters, because it was just written.
        this.renderInformalParameters(writer, cycle, new String[]{"type"});
        // The inherited render runs inside the td, after the value has been set.
        super.renderComponent(writer, cycle);
        writer.end("td");
    }

    /**
     * Tapestry resets only a bound value; one taken from the body must not reach the next row.
     */
    protected void cleanupAfterRender(IRequestCycle cycle) {
        super.cleanupAfterRender(cycle);
        // With the value back at null, the next render takes the body-capture branch again.
        setValue(null);
    }
    
    /**
     * Left empty so the body is output only through the capture in renderComponent.
     */
    public void renderBody(IMarkupWriter writer, IRequestCycle cycle) {}

}
