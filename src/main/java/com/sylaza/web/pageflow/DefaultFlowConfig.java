/*
 * Builds page-flow definitions from .pf XML files into nested IData maps: one map for the flow
 * with its root attributes, and under "steps" one map per step or switch keyed by name, each with
 * its allowed attributes and an optional "cases" map keyed by case value. create turns a page name
 * into a file path, builds a DefaultFlowConfig for it and caches it by path. getFlowData parses
 * the file, checks required attributes through verifyAttributes, and adds steps marked subflow
 * only after all plain steps, because tab subflows rewrite links held by other steps.
 */
package com.sylaza.web.pageflow;

import com.valvalio.common.BaseException;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.util.Utility;
import com.sylaza.web.lang.Lang;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class DefaultFlowConfig extends FlowConfig {

	private final static transient Logger log = Logger.getLogger(DefaultFlowConfig.class);

	/**
	 * Static, so every instance shares one cache; nothing here removes entries, so once a file is
	 * cached create does not read it again.
	 */
	private static Hashtable<String, FlowConfig> flowPool = new Hashtable<String, FlowConfig>();

	public DefaultFlowConfig() {
		
	}
	
	public DefaultFlowConfig(String flowFile, boolean debug) throws Exception {
		
		this.flowFile = flowFile;
		this.debug = debug;
		
		// The flow map gets "steps" only when the file has at least one step or switch element, so
		// a file without any fails here.
		flow = getFlowData();
		steps = (IData)flow.get("steps");
		
		if (steps == null)
			throw new BaseException("step config not exist!");
	}

	@Override
	public FlowConfig create(String page) throws Exception {
		// For example page "order.submit" becomes "pageflow/order/submit.pf", always read from the
		// classpath because debug is passed as false.
		String dir = "pageflow." + page;
		String file = dir.replaceAll("\\.", "/")+".pf";
		
		FlowConfig config = flowPool.get(file);
		if (config == null) {
			try{
				config = new DefaultFlowConfig(file, false);
				// Only successful builds are cached; on failure the error is logged and passed to
				// Utility.error, and a later call for the same page tries the file again.
				flowPool.put(file, config);
			} catch (Exception e){
				e.printStackTrace();
				log.error("can't create pageflow by " + dir);
				Utility.error(e);
			}
		}

		return config;
	}

	@SuppressWarnings({ "unused", "deprecation" })
	private Element getRoot(String file) throws Exception {
		InputStream in = null;
		Element root = null;
		Document doc = null;
		
		try {
			// In debug mode the path is read as a filesystem path; otherwise it names a classpath
			// resource.
			if (debug)
				in = new FileInputStream(file);
			else
				in = FlowConfig.class.getClassLoader().getResourceAsStream(file);
			
			SAXReader reader = new SAXReader();
			doc = reader.read(in);
			root = doc.getRootElement();
		}
		catch (DocumentException e) { throw new BaseException(file + " document parse error!"); } 
		catch (FileNotFoundException e) { throw new BaseException(file + " not exist!"); } 
		finally {
			// The stream is closed whether or not parsing succeeded; a failure while closing is
			// reported as a parse error.
			try {
				if (in != null)
					in.close();
			}
			catch (Exception e) { throw new BaseException(file + " document parse error!"); }
		}
		
		return root;
	}

	@Override
	@SuppressWarnings("unchecked")
	public IData getFlowData() throws Exception {

		Element flowcf = getRoot(flowFile);	//get pageflow config data
		IData dflow = new DataMap();
		
		//setting pageflow attribute data
		dflow.put("tagname", flowcf.getName());
		
		// Attribute names are lowercased before storing, so names differing only in case share one
		// key and the last one read wins.
		List flowattrcfs = flowcf.attributes();
		for (int i = 0; i < flowattrcfs.size(); i++) {
			Attribute flowattrcf = (Attribute)flowattrcfs.get(i);
			dflow.put(flowattrcf.getName().toLowerCase(), flowattrcf.getValue());
		}
		
		// Verify flow attribute
		verifyAttributes(dflow, (String)dflow.get("tagname"));
	
		//get step config data and setting step data
		IData dsteps = new DataMap();
		// The union XPath with // matches step and switch elements at any depth, in document
		// order, not only direct children of the root.
		List stepcfs = flowcf.selectNodes("//step|//switch");
		
		List<Element> subFlowSteps = new ArrayList<Element>();
		for (int i = 0; i < stepcfs.size(); i++) {
			//setting step element data
			Element stepcf = (Element)stepcfs.get(i);
			
			String stepname = stepcf.attributeValue("name");
			// Names are checked against the steps built so far, and a repeated name throws.
			if (dsteps.containsKey(stepname))
				throw new BaseException("step " + stepname + " already redundant!");
			
			// subflow steps should join the flow at last
			Attribute subFlowAttr = stepcf.attribute("subflow");
			if (subFlowAttr != null && StringUtils.isNotBlank(subFlowAttr.getValue())) {
				subFlowSteps.add(stepcf);
				continue;
			}
			dsteps.put(stepname, buildStepData(stepcf));
		}

		// Subflow steps run in document order after every plain step exists, so buildNestedSubFlow
		// can find and redirect each step pointing at the subflow's name.
		for (Element subFlow : subFlowSteps) {
			buildSubFlowData(dsteps, subFlow);
		}

		if(stepcfs.size() > 0) {
			dflow.put("steps", dsteps);
			// size counts steps after merging: three plain steps plus a tab subflow whose flow
			// holds begin, a, b and end give 5, because the tab step is replaced by a and b.
			dflow.put("size", String.valueOf(dsteps.size()));
		}
		
		return dflow;
	}

	protected void buildSubFlowData(IData dsteps, Element stepcf) throws Exception {
		// sub pageflow should join the flow
		Attribute subFlowType = stepcf.attribute("subflow");
		
		if (subFlowType == null) return;
		
		// A subflow value other than tab or page adds nothing, so that step is left out of the
		// flow.
		String subFlowValue = subFlowType.getValue();
		
		// 子流程采用TAB形式
		if ("tab".equals(subFlowValue)) {
			// 构造子流程数据
			IData subFlow = buildNestedSubFlow(dsteps, stepcf);
			// putAll replaces any parent step that has the same name as a nested step.
			dsteps.putAll(subFlow);
		}
		// 子流程采用page形式
		if ("page".equals(subFlowValue)) {
			dsteps.put(stepcf.attributeValue("name"), buildStepData(stepcf));
		}
	}
	
	protected IData buildNestedSubFlow(IData dsteps, Element stepcf) throws Exception {
		Attribute pageAttr = stepcf.attribute("page");
		// getFlowData here re-reads the file and builds fresh maps on each call, so the rewrites
		// below leave the cached subflow config untouched. The tab step needs page, name and
		// nextstep attributes, and the nested flow needs a begin step.
		IData subflowData = create(pageAttr.getValue()).getFlowData();
		IData subFlow = subflowData.getData("steps");
		
		String subFlowName = stepcf.attribute("name").getValue();
		String subFlowNextStep = stepcf.attribute("nextstep").getValue();
		
		// 子流程的step的nextstep设置
		Set<String> subFlowNames = subFlow.keySet();
		for (String subKey : subFlowNames) {
			IData subStep = subFlow.getData(subKey);
			// Nested steps and cases that ended the nested flow now continue at the tab step's
			// nextstep.
			if ("end".equals(subStep.getString("nextstep"))) {
				subStep.put("nextstep", subFlowNextStep);
			}
			IData subCases = subStep.getData("cases");
			if (subCases != null) {
				for (String caseKey : subCases.keySet()) {
					IData dcase = subCases.getData(caseKey);
					if ("end".equals(dcase.getString("nextstep"))) {
						dcase.put("nextstep", subFlowNextStep);
					}
				}
			}
		}
		
		IData subBegin =  subFlow.getData("begin");
		String subBeginNextStep = subBegin.getString("nextstep");
		
		// 引用子流程的step的nextstep设置
		Set<String> flowNames = dsteps.keySet();
		// Parent steps and cases that pointed at the tab step now go where the nested begin step
		// pointed. Example: A goes to T, T is a tab with nextstep C, nested begin goes to s1 and
		// s1 to end; afterwards A goes to s1 and s1 to C.
		for (String key : flowNames) {
			IData step = dsteps.getData(key);
			String nextStep = step.getString("nextstep");
			if (subFlowName.equals(nextStep)) {
				step.put("nextstep", subBeginNextStep);
			}
			IData cases = step.getData("cases");
				if (cases != null && !cases.isEmpty()) {
					Set<String> caseNames = cases.keySet();
					for (String caseKey : caseNames) {
						IData dcase = cases.getData(caseKey);
						if (subFlowName.equals(dcase.getString("nextstep"))) {
							dcase.put("nextstep", subBeginNextStep);
						}
					}
				}
		}
		
		// The nested begin and end are removed before merging, so the parent's own begin and end
		// are kept.
		subFlow.remove("begin");
		subFlow.remove("end");
		return subFlow;
	}
	
	@SuppressWarnings("unchecked")
	protected IData buildStepData(Element stepcf) throws Exception {
		IData dstep = new DataMap();
		
		dstep.put("tagname", stepcf.getName());
		List stepattrcfs = stepcf.attributes();
		for (int j = 0; j < stepattrcfs.size(); j++) {
			Attribute stepattrcf = (Attribute)stepattrcfs.get(j);
			
			String name = stepattrcf.getName().toLowerCase();
			String value = stepattrcf.getValue();
			
			// Attributes outside this list are dropped without notice.
			if ("name".equals(name) || "desc".equals(name) || 
					"page".equals(name) || "nextstep".equals(name) || 
					"nextbutton".equals(name) || "backbutton".equals(name) || 
					"monitor".equals(name) || "transdata".equals(name) || 
					"expression".equals(name) || "value".equals(name) ||
					"submitdata".equals(name) || "default".equals(name)  
					|| "listener".equals(name) || "subflow".equals(name)) {
				
				// The text after "i18n:" is looked up through Lang.get with an empty default; the
				// desc key is stored either way, so verifyAttributes still sees it.
				if ("desc".equals(name) && value != null	//国际化处理
						&& value.startsWith("i18n:")) {
					
					value = Lang.get(value.substring(5),"");
				}
				dstep.put(name, value);
			}
		}
		
		//verify step attribute
		verifyAttributes(dstep, (String)dstep.get("tagname"));
		
		//get and setting case data
		IData dcases = new DataMap();
		// The relative XPath selects only direct child case elements.
		List casecfs = stepcf.selectNodes("case");
		for (int j = 0; j < casecfs.size(); j++) {
			IData dcase = new DataMap();
			
			Element casecf = (Element)casecfs.get(j);
			String casevalue = casecf.attributeValue("value");
			
			//setting case element data
			dcase.put("tagname", casecf.getName());
			List caseattrcfs = casecf.attributes();
			for (int k = 0; k < caseattrcfs.size(); k++) {
				Attribute caseattrcf = (Attribute)caseattrcfs.get(k);

				String name = caseattrcf.getName().toLowerCase();
				String value = caseattrcf.getValue();
				
				// Same list as for steps except subflow, which a case does not keep.
				if ("name".equals(name) || "desc".equals(name) || 
						"page".equals(name) || "nextstep".equals(name) || 
						"nextbutton".equals(name) || "backbutton".equals(name) || 
						"monitor".equals(name) || "transdata".equals(name) || 
						"expression".equals(name) || "value".equals(name) ||
						"submitdata".equals(name) || "default".equals(name)
						|| "listener".equals(name)) {
					
					if ("desc".equals(name) && value != null	//国际化处理
							&& value.startsWith("i18n:")) {
						
						value = Lang.get(value.substring(5),"");
					}
					dcase.put(name, value);
				}
			}

			//verify case attribute
			verifyAttributes(dcase, (String)dcase.get("tagname"));
			
			// A repeated case value replaces the earlier case under that key.
			dcases.put(casevalue, dcase);
		}
		if(casecfs.size() > 0) dstep.put("cases", dcases);
		return dstep;
	}

}
