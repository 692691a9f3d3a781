package com.valvalio.web.view.component;

import com.valvalio.common.util.ClazzUtil;

/**
 * Holds the one process-wide form control wrapper.
 */
public class ComponentWraperFactory
{
	private static volatile IComponentWraper wraper;

	/**
	 * Creates the named wrapper; a blank or unloadable name gives the default wrapper.
	 */
	public static IComponentWraper create(String className)
	{
		wraper = (IComponentWraper) ClazzUtil.load(className, new DefaultComponentWraper());
		return wraper;
	}

	public static IComponentWraper getWraper()
	{
		if (wraper == null)
		{
			wraper = new DefaultComponentWraper();
		}
		return wraper;
	}
}
