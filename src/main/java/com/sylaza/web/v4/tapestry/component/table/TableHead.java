/*
 * Renders a table header cell whose col and type attributes describe the column. For the select,
 * datefield and popup types it also encodes the editor settings into attributes; any blank type
 * becomes "input". Select options are joined with ● between text and value and ○ between options.
 * Datefield settings become an attribute-style arguments string and load datefield.js. Popup
 * settings become a ○-separated positional list with {params}, {eventId} and {frameName}
 * placeholders. The body is rendered inside the th after these attributes.
 */
package com.sylaza.web.v4.tapestry.component.table;

import com.valvalio.web.BaseComponent;
import com.valvalio.web.util.BaseUtil;
import com.sylaza.web.v4.tapestry.component.base.Select;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * 表头组件
 * 
 */
public abstract class TableHead extends BaseComponent {
    public abstract String getCol();
    public abstract String getType();
    /**
     * select，依赖属性source、textField、valueField、titleField、defaultText、addDefault<br/>
     * datefield，依赖属性format、min、max、minName、maxName、desc<br/>
     * popup，依赖属性source、columns、pageName、listenerName、params、title、width、height、<br/>
     * showFlush、showClose、showMinMax、afterAction、enterAction
     * 
     */
    public abstract Object getSource();
    public abstract String getTextField();
    public abstract String getValueField();
    public abstract String getTitleField();
    public abstract String getDefaultText();
    public abstract boolean isAddDefault();
    public abstract String getFormat();
    public abstract String getMin();
    public abstract String getMax();
    public abstract String getMinName();
    public abstract String getMaxName();
    public abstract String getMinFormat();
    public abstract String getMaxFormat();
    public abstract String getDesc();
    public abstract boolean getTime();
    public abstract Object getColumns();
    public abstract String getPageName();
    public abstract String getListenerName();
    public abstract String getParams();
    public abstract String getTitle();
    public abstract String getSubsys();
    public abstract int getWidth();
    public abstract int getHeight();
    public abstract String getAfterAction();
    public abstract String getEnterAction();
    public abstract boolean isShowFlush();
    public abstract boolean isShowClose();
    public abstract boolean isShowMinMax();
    public abstract boolean isReadonly();
    public abstract boolean isReadOnly();
    
    
    /* (non-Javadoc)
     * @see org.apache.tapestry.AbstractComponent#renderComponent(org.apache.tapestry.IMarkupWriter, org.apache.tapestry.IRequestCycle)
     */
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        if (cycle.isRewinding()) {
            return;
        }
        String type = getType();
        Object source = getSource();
        if(type==null||"".equals(type)){
        	type = "input";
        }
        writer.begin("th");
        writer.attribute("col", this.getCol());
        if("select".equals(type)){
        	StringBuilder sb = new StringBuilder();
        	// Each option map is read by its "TEXT" and "VALUE" keys. For example, A/1 and B/2
        	// give "A●1○B●2", and a null or empty list gives an empty options attribute.
        	List<Map<String,String>> options = Select.buildOptions(source, this.getTextField(), this.getValueField(), this.getTitleField(), this.getDefaultText(), this.isAddDefault(), null);
        	if(options!=null&&options.size()>0){
        		int i=0;
        		int size = options.size();
        		for(Map<String,String> option:options){ 
        			i++;
        			sb.append(option.get("TEXT")+"●"+option.get("VALUE"));
        			// The ○ separator goes between options only, with none after the last.
        			if(i!=size) sb.append("○");
        		}
        	}
        	writer.attribute("options", sb.toString());
        }else if("datefield".equals(type)){
        	StringBuilder sb = new StringBuilder();
        	// Setting any of min, max, minName, maxName or desc turns on date validation. The "
        	// datatype=date " text is then appended, and desc must be non-empty.
        	boolean isverify = false;
        	if(StringUtils.isNotBlank(this.getFormat()))sb.append(" format='"+this.getFormat()+"'");
        	if(StringUtils.isNotBlank(this.getMin())){
        		sb.append(" min='"+this.getMin()+"'");
        		isverify = true;
        	}
        	if(StringUtils.isNotBlank(this.getMax())){
        		sb.append(" max='"+this.getMax()+"'");
        		isverify = true;
        	}
        	if(StringUtils.isNotBlank(this.getMinName())){
        		sb.append(" minName='"+this.getMinName()+"'");
        		isverify = true;
        	}
        	if(StringUtils.isNotBlank(this.getMaxName())){
        		sb.append(" maxName='"+this.getMaxName()+"'");
        		isverify = true;
        	}
        	if(StringUtils.isNotBlank(this.getDesc())){
        		sb.append(" desc='"+this.getDesc()+"'");
        		isverify = true;
        	}
			if (isverify) {
				sb.append(" datatype=date ");
				// For example, a min without a desc throws the "TableHead.desc-is-null" message. A
				// desc set alone never throws, because it sets isverify itself.
				if(StringUtils.isEmpty(this
						.getDesc()))
				throw new ApplicationRuntimeException(
						Tapestry.getMessage("TableHead.desc-is-null"), this,
						null, null);
			}
        	if(StringUtils.isNotBlank(this.getMinFormat()))sb.append(" minFormat='"+this.getMinFormat()+"'");
        	if(StringUtils.isNotBlank(this.getMaxFormat()))sb.append(" maxFormat='"+this.getMaxFormat()+"'");
        	if(StringUtils.isNotBlank(this.getAfterAction()))sb.append(" afterAction='"+this.getAfterAction()+"'");
        	// time is always appended, for example " time=false".
        	sb.append(" time="+this.getTime());
        	writer.attribute("arguments", sb.toString());
        	// This always goes through the page's resource list, for ajax requests too.
        	this.getPage().addResAfterBodyBegin("component/base/datefield/datefield.js", true, false);
        }else if("popup".equals(type)){
        	StringBuilder sb = new StringBuilder();
        	// The fields are positional, in the order page, listener, params, title, width,
        	// height, eventId, frameName, subsys, and then the three flags. A null page or
        	// listener is written as the text "null".
        	sb.append(getPageName()+"○");//page
        	sb.append(getListenerName()+"○");//listener
        	Object columns = this.getColumns();
        	String params = getParams();
        	if(params==null) params = "";
        	if(source!=null&&columns!=null){
        		// Parameters taken from source are appended only when both source and columns are
        		// non-null.
        		params+=BaseUtil.getParameters(source,columns);
        	}
        	// The literal "{params}" follows the params text and stays a placeholder in the
        	// output.
        	sb.append(params+"{params}○");//params
        	sb.append(getTitle()+"○");//title
        	sb.append(getWidth()+"○");//width
        	sb.append(getHeight()+"○");//height
        	sb.append("{eventId}○");//eventId
        	sb.append("{frameName}○");//frameName
        	sb.append(getSubsys()+"○");//subsys
        	sb.append(isShowFlush()+"○");//isShowFlush
        	sb.append(isShowClose()+"○");//isShowClose
        	sb.append(isShowMinMax());//isShowMinMax
        	writer.attribute("arguments", sb.toString());
        	// For popup, afterAction is a separate attribute, while for datefield it sits inside
        	// the arguments string.
        	writer.attribute("afterAction", getAfterAction());
        	writer.attribute("enterAction", getEnterAction());
        	// true when either readonly or readOnly is set.
        	writer.attribute("isReadOnly", isReadonly()||isReadOnly());
        }
        // type is written after the type-specific attributes.
        writer.attribute("type", type);
        // Informal parameters are rendered without exclusions.
        this.renderInformalParameters(writer, cycle);
        this.renderBody(writer, cycle);
        writer.end("th");
    }

}
