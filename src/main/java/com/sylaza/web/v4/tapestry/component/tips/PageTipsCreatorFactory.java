/*
 * Lazily builds one shared ITips. The class is named by the "page.tips" config property, loaded
 * with this class's loader and instantiated by its no-arg constructor. Any failure along the way,
 * an empty name included, falls back to DefaultPageTips.
 */
package com.sylaza.web.v4.tapestry.component.tips;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.util.ITips;

import org.apache.log4j.Logger;

/**
 * PageTips
 */
public class PageTipsCreatorFactory {
    private final static transient Logger log = Logger.getLogger(PageTipsCreatorFactory.class);
	/**
	 * volatile so the double-checked lock in getTips publishes a fully constructed instance to
	 * other threads.
	 */
	private static volatile ITips pageTips = null;
	
	private PageTipsCreatorFactory() {
	}
	
	public static ITips getTips() {
		if (pageTips == null) {
			synchronized (PageTipsCreatorFactory.class) {
				if (pageTips == null) {
					String pageTipsClazz = GlobalCfg.getProperty("page.tips", "com.valvalio.web.view.component.tips.impl.DefaultPageTips");
					try {
						// An empty name is turned into an exception so it shares the catch block's
						// fallback to DefaultPageTips.
						if ("".equals(pageTipsClazz) || pageTipsClazz == null){
							throw new ClassNotFoundException("Custom pageTips is empty");
						}
						Class<?> clazz = PageTipsCreatorFactory.class.getClassLoader().loadClass(pageTipsClazz);
						pageTips = (ITips) clazz.newInstance();
					} catch (Exception e) {
						// The exception is caught broadly, so a missing class, a failed
						// constructor or a failed ITips cast all end in the fallback.
						if (log.isInfoEnabled()) {
	                        log.info("init PageTips [" + pageTipsClazz + "], use DefaultPageTips.");
	                    }
						pageTips = new DefaultPageTips();
					}
				}
			}
		}

		return pageTips;
	}
}
