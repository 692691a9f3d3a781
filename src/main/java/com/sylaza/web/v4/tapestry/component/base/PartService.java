/*
 * Tapestry engine service for partial rendering, registered under a name read from GlobalCfg
 * property "service.part.name" (default "part"). getLink builds a service link from the page name
 * plus the component id path when one exists. service only calls getServiceContext on the request
 * context; the output stream is not used here.
 */
package com.sylaza.web.v4.tapestry.component.base;

import com.valvalio.common.config.GlobalCfg;

import java.io.IOException;

import javax.servlet.ServletException;

import org.apache.tapestry.IComponent;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.engine.AbstractService;
import org.apache.tapestry.engine.IEngineServiceView;
import org.apache.tapestry.engine.ILink;
import org.apache.tapestry.request.ResponseOutputStream;

/**
 * 增量渲染服务
 */

public class PartService extends AbstractService {
	public static final String SERVICE_NAME = GlobalCfg.getProperty("service.part.name", "part");

	/**
	 * org.apache.tapestry.URLService#getLink(org.apache.tapestry.IRequestCycle, org.apache.tapestry.IComponent, java.lang.Object[])
	 */
	public ILink getLink(IRequestCycle cycle, IComponent component, Object parameters[]) {
		String pageName = component.getPage().getPageName();
		String idpath = component.getIdPath();
		// A component with no id path gets a link carrying only the page name.
		if (idpath != null)
			return constructLink(cycle, SERVICE_NAME, new String[]{pageName, idpath}, parameters, true);
		else
			return constructLink(cycle, SERVICE_NAME, new String[]{pageName}, parameters, true);
	}

	/**
	 * org.apache.tapestry.IEngineService#service(org.apache.tapestry.engine.IEngineServiceView, org.apache.tapestry.IRequestCycle, org.apache.tapestry.request.ResponseOutputStream)
	 */
	public void service(IEngineServiceView engine, IRequestCycle cycle, ResponseOutputStream output) throws ServletException, IOException {
		getServiceContext(cycle.getRequestContext());
	}

	/* (non-Javadoc)
	 * @see org.apache.tapestry.IService#getName()
	 */
	public String getName() {
		return SERVICE_NAME;
	}

}
