/*
 * Base for page-flow configurations: holds a flow's parsed data and its steps map, and gives
 * checked read access to flow, step and case attributes. Subclasses supply getFlowData, which
 * builds the maps, and create, which returns a config for a page name. Two static tables, filled
 * once at class initialization, hold the allowed values for logmode and execmode and the
 * attributes each tag must carry.
 */
package com.sylaza.web.pageflow;

import com.valvalio.common.BaseException;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.IDataset;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.data.impl.DatasetList;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public abstract class FlowConfig {
	
	protected final static String FLOW_ATTR_NAME = "name"; 
	protected final static String FLOW_ATTR_DESC = "desc"; 
	protected final static String FLOW_ATTR_PAGE = "page"; 
	protected final static String FLOW_ATTR_NEXTSTEP = "nextstep"; 
	protected final static String FLOW_ATTR_NEXTBUTTON = "nextbutton"; 
	protected final static String FLOW_ATTR_BACKBUTTON = "backbutton"; 
	protected final static String FLOW_ATTR_MONITOR = "monitor"; 
	protected final static String FLOW_ATTR_TRANSDATA = "transdata"; 
	protected final static String FLOW_ATTR_EXPRESSION = "expression"; 
	protected final static String FLOW_ATTR_VALUE = "value"; 
	protected final static String FLOW_ATTR_SUBMITDATA = "submitdata";
	protected final static String FLOW_ATTR_DEFAULT = "default";  
	protected final static String FLOW_ATTR_LISTENER = "listener";  
	protected final static String FLOW_ATTR_SUBFLOW = "subflow";
	protected final static String FLOW_VALUE_SUBFLOW_TAB = "tab";
	protected final static String FLOW_VALUE_SUBFLOW_PAGE = "page";

	/**
	 * Maps an attribute name to the list of values getAttribute accepts for it.
	 */
	protected static IData paramOptions = new DataMap();
	/**
	 * Maps a tag name (flow, step, switch, case) to the attribute names verifyAttributes requires
	 * on it.
	 */
	protected static IData requisiteAttrs = new DataMap();

	static {
		initial();
	}
	
	protected String flowFile;
	protected IData flow;
	protected IData steps;
	protected boolean debug = false;

	public FlowConfig() {
		
	}
	
	public FlowConfig(String flowFile, boolean debug) throws Exception {

		this.flowFile = flowFile;
		this.debug = debug;
		
		// getFlowData runs before any subclass constructor body, so it can rely only on flowFile
		// and debug set above.
		flow = getFlowData();
		steps = (IData) flow.get("steps");
		if (steps == null)
			throw new BaseException("step config not exist!");
	}
	
	public abstract FlowConfig create(String page) throws Exception;
	
	protected static void initial() {
		
		paramOptions.put("logmode", Arrays.asList(new String [] {"1", "2", "3"}));
		paramOptions.put("execmode", Arrays.asList(new String [] {"1", "2"}));

		requisiteAttrs.put("flow", Arrays.asList(new String [] {"name", "desc"}));
		requisiteAttrs.put("step", Arrays.asList(new String [] {"name", "desc"}));
		requisiteAttrs.put("switch", Arrays.asList(new String [] {"name", "desc", "expression", "default"}));
		requisiteAttrs.put("case", Arrays.asList(new String [] {"value", "desc", "nextstep"}));
	}
	
	/**
	 * Returns null when the lookup yields null, throws on an empty value, throws when logmode or
	 * execmode is outside its option list (logmode "4" fails), and for nextstep throws unless the
	 * named step exists in this config.
	 */
	protected String getAttribute(IData data, String attrname, String defval) throws Exception {
		
		String attrvalue = data.getString(attrname, defval);
		if (attrvalue == null)
			return null;
		
		if ("".equals(attrvalue))
			throw new BaseException("attribute " + attrname + " value not exist!");
		
		List paramOption = (List) paramOptions.get(attrname);
		if (paramOption != null && !paramOption.contains(attrvalue)) {
			throw new BaseException("attribute value must be "+ paramOption +" between!");
		}
		
		if ("nextstep".equals(attrname) && getStep(attrvalue) == null)
			throw new BaseException("step  " + attrvalue + " not exist!");

		return attrvalue;
	}
	
	protected void verifyAttributes(IData data, String tagname) throws Exception {
		List requisiteAttr = (List)requisiteAttrs.get(tagname);
		// Only the presence of the names is checked, not their values; a tag with no entry, such
		// as an unlisted root tag, passes unchecked.
		if (requisiteAttr != null && !Arrays.asList(data.getNames()).containsAll(requisiteAttr)) {	
			throw new BaseException(tagname+" attributes must contains "+requisiteAttr+", existing data is "+data);
		}
	}
	
	public abstract IData getFlowData() throws Exception;
	
	public IData getFlow() throws Exception {
		return flow;
	}
	
	public String getFlowAttribute(String attrname) throws Exception {
		return getFlowAttribute(attrname, null);
	}
	
	public String getFlowAttribute(String attrname, String defval) throws Exception {
		return getAttribute(flow, attrname, defval);
	}
	
	public IData getSteps() throws Exception {
		return steps;
	}
	
	public IData getStep(String stepname) throws Exception {
		return (IData)steps.get(stepname);
	}
	
	public String getStepAttribute(String stepname, String attrname) throws Exception {
		return getStepAttribute(stepname, attrname, null);
	}
	
	public String getStepAttribute(String stepname, String attrname, String defval) throws Exception {
		IData step = getStep(stepname);
		if (step == null) return null;
		return getAttribute(step, attrname, defval);
	}
	
	@SuppressWarnings("rawtypes")
	public IData getCases(String stepname) throws Exception {
		IData step = getStep(stepname);
		// The step must exist; a step without a cases map throws instead of returning null.
		IData cases = (IData)step.get("cases");
		
		if (cases == null)
			throw new BaseException(stepname + " case config not exist!");
		
		return cases;
	}
		
	public IData getCase(String stepname, String caseval) throws Exception {
		IData cases = getCases(stepname);
		if (cases == null) return null;
		// An unknown case value gives null.
		return (IData)cases.get(caseval);
	}
	
	public String getCaseAttribute(String stepname, String caseval, String attrname) throws Exception {
		return getCaseAttribute(stepname, caseval, attrname, null);
	}

	public String getCaseAttribute(String stepname, String caseval, String attrname, String defval) throws Exception {
		IData cas = getCase(stepname, caseval);
		if (cas == null) return null;
		return getAttribute(cas, attrname, defval);
	}
	
	public IDataset getStepSet() throws Exception{
		return getStepSet("");
	}

	/**
	 * 根据filttag获取步骤
	 * 
	 * @param filttag 步骤标签
	 * @return IDataset 步骤集合
	 * @throws Exception
	 */
	public IDataset getStepSet(String filttag) throws Exception{

		IDataset steps = new DatasetList();
		Iterator it = getSteps().keySet().iterator();
		while (it.hasNext()) {
			String stepName = (String) it.next();
			IData step = getStep(stepName);
			// A null or empty filttag returns every step; otherwise only steps whose tagname
			// matches, such as "switch". Order follows the key set of the steps map.
			if("".equals(filttag)||filttag==null){
				steps.add(step);
			} else {
				if(step.getString("tagname").equals(filttag)){
					steps.add(step);
				}
			}
		}
		return steps;
	}
	
	public static void main(String [] args) throws Exception {
	}

}
