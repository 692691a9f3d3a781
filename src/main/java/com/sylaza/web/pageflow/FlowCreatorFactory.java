/*
 * Picks, once, the FlowConfig implementation whose class name GlobalCfg gives, and uses that
 * instance only to create per-page configs. A blank name or any failure to load or instantiate the
 * class falls back to DefaultFlowConfig.
 */
package com.sylaza.web.pageflow;

import com.valvalio.common.config.GlobalCfg;

import java.util.Hashtable;

import org.apache.log4j.Logger;

public class FlowCreatorFactory {

	private final static transient Logger log = Logger.getLogger(FlowCreatorFactory.class);

	private static Hashtable<String, FlowConfig> flowPool = new Hashtable<String, FlowConfig>();
	
	static FlowCreatorFactory creator = null;
	
	private static volatile FlowConfig flowConfig = null;

	private FlowCreatorFactory() {}
	
	static {
		creator = new FlowCreatorFactory();
	}
	

	/**
	 * get flow configuration
	 * 
	 * @return
	 */
	public static FlowConfig getFlowConfig() {
		// Double-checked locking on a volatile field: after the first call readers skip the lock
		// and still see a fully built instance.
		if (flowConfig == null) {
			synchronized (FlowCreatorFactory.class) {
				if (flowConfig == null) {
					String flowConfigClazz = GlobalCfg.getFlowConfig();
					try {
						if ("".equals(flowConfigClazz) || flowConfigClazz == null)
							throw new ClassNotFoundException("action is empty");
						
						Class<?> clazz = FlowCreatorFactory.class.getClassLoader().loadClass(flowConfigClazz);
						// The class needs an accessible no-argument constructor; the instance acts
						// as a factory and holds no flow of its own.
						flowConfig = (FlowConfig) clazz.newInstance();
					} catch (Exception e) {
						if (log.isInfoEnabled()) {
							log.info("init FlowConfig [" + flowConfigClazz + "], use DefaultFlowConfig.");
						}
						flowConfig = new DefaultFlowConfig();
					}
				}
			}
		}
		return flowConfig;
	}

	
	/**
	 * Create PageFlow for page
	 * 
	 * @param page
	 * @return FlowConfig
	 * @throws Exception
	 */
	public synchronized static FlowConfig create(String page)
			throws Exception {

		// Synchronized, so configs created through here are built one at a time, which keeps the
		// cache lookup and insert in DefaultFlowConfig.create from interleaving for these callers.
		return getFlowConfig().create(page);
		
	}

}
