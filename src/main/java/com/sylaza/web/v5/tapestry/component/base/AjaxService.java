/*
 * An engine service for ajax requests: service renders the named page into a private buffer and
 * then picks the reply. Part markup is collected in a StringBuilder that is published as a request
 * attribute, and the render-content flag is read from a cycle attribute after rendering, so both
 * must be set before renderPage returns. Any RuntimeException on the way becomes a JSON reply that
 * carries the parser's code and info in its context, while an IOException from writing passes to
 * the caller.
 */
package com.sylaza.web.v5.tapestry.component.base;

import com.sylaza.web.util.ExceptionParser;
import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.data.IDataBus;
import com.valvalio.common.data.impl.DataBus;
import com.valvalio.common.data.impl.DataContext;
import com.valvalio.common.exce.IExceptionWrapper;
import com.valvalio.web.view.page.ProtectedPage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletException;

import net.sf.json.JSONObject;

import org.apache.tapestry.IComponent;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IPage;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.engine.AbstractService;
import org.apache.tapestry.engine.IEngineServiceView;
import org.apache.tapestry.engine.ILink;
import org.apache.tapestry.html.HTMLWriter;
import org.apache.tapestry.request.RequestContext;
import org.apache.tapestry.request.ResponseOutputStream;

/**
 * Ajax engine service: ?service=ajax&page=P&listener=L[&partids=a,b]. The page is rendered (its
 * listener runs as the page begins to render); the reply is the markup of the parts named in partids
 * when parts are asked for, otherwise, or when a component called setRenderContent(false), the page's
 * ajax data.
 */
public class AjaxService extends AbstractService {

	/**
	 * This is read from service.ajax.name once at class load, with "ajax" as the default. getLink
	 * and getName both use it, so links carry the name this service reports.
	 */
	public static final String SERVICE_NAME = GlobalCfg.getProperty("service.ajax.name", "ajax");

	public ILink getLink(IRequestCycle cycle, IComponent component, Object[] parameters) {
		// The only service context entry put in the link is the page name of the component.
		return constructLink(cycle, SERVICE_NAME, new String[]{component.getPage().getPageName()}, parameters, true);
	}

	public void service(IEngineServiceView engine, IRequestCycle cycle, ResponseOutputStream output)
			throws ServletException, IOException {
		RequestContext context = cycle.getRequestContext();
		String partids = context.getParameter("partids");
		String charset = GlobalCfg.getCharset();
		IDataBus reply;
		StringBuilder parts = new StringBuilder();
		// An empty partids counts as no parts, so "partids=" gets the JSON reply.
		boolean partRender = partids != null && !"".equals(partids);
		if (partRender) {
			// This is set before rendering so the builder is in place while the page renders.
			context.getRequest().setAttribute("com.valvalio.web.parts", parts);
		}
		try {
			IPage page = cycle.getPage(context.getParameter("page"));
			cycle.activate(page);
			// The reply is taken from the page that the cycle holds after activate, not from the
			// one looked up.
			page = cycle.getPage();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			// a plain writer: the page's own may gzip and set Content-Encoding on the whole reply
			IMarkupWriter writer = new HTMLWriter(buffer, cycle.getEngine().getOutputEncoding());
			cycle.renderPage(writer);
			writer.close();
			// Only an explicit Boolean.FALSE turns content off; a missing attribute or any other
			// value keeps it on.
			boolean renderContent = !Boolean.FALSE.equals(cycle.getAttribute("com.valvalio.web.renderContent"));
			// When parts were asked for and content is on, the collected part markup is sent as
			// HTML and the buffered page markup is not used.
			if (renderContent && partRender) {
				byte[] bytes = parts.toString().getBytes(charset);
				output.setContentType("text/html;charset=" + charset);
				output.write(bytes, 0, bytes.length);
				return;
			}
			// A ProtectedPage supplies the ajax bus from its own context. Any other page gets an
			// empty context and an empty JSON object, which gives {"context":{},"data":{}}.
			reply = page instanceof ProtectedPage ? ((ProtectedPage) page).getContext().getAjax()
					: new DataBus(new DataContext(), new JSONObject());
		} catch (RuntimeException e) {
			// Only the code and info go into x_resultcode and x_resultinfo; the stack from the
			// parser is not placed in the reply.
			IExceptionWrapper error = ExceptionParser.getInstance().parse(e);
			reply = new DataBus(new DataContext(), new JSONObject());
			reply.getContext().setResultCode(error.getCode());
			reply.getContext().setResultInfo(error.getInfo());
		}
		// Both the JSON reply and the error reply end here, encoded in the global charset that the
		// content type also names.
		byte[] bytes = reply.toString().getBytes(charset);
		output.setContentType("application/json;charset=" + charset);
		output.write(bytes, 0, bytes.length);
	}

	public String getName() {
		return SERVICE_NAME;
	}
}
