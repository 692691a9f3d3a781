/*
 * Dispatches a request to a handler class and method named by the "clazz" and "method" parameters,
 * and writes the handler's output, optionally gzipped, through a ChunkedOutputStream. POST
 * requests first need a referer on the server's own host. Handler classes and methods are cached
 * in static concurrent maps shared by all requests, but each request gets a new handler instance.
 * The handler is given the context and writer, traced, permission-checked when annotated, and
 * called. Any failure along the way is caught and replaced by an error body, and the call is timed
 * and logged after the stream is flushed.
 */
package com.valvalio.web.servlet;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.config.SystemCfg;
import com.valvalio.common.data.IDataBus;
import com.valvalio.common.exce.IExceptionWrapper;
import com.valvalio.common.logger.AbstractLogger;
import com.valvalio.common.logger.ILogger;
import com.valvalio.common.util.Utility;
import com.valvalio.web.BaseContext;
import com.valvalio.web.servlet.request.ChunkedOutputStream;
import com.valvalio.web.view.handler.IHttpHandler;
import com.valvalio.web.view.safe.IPrivChecker;
import com.valvalio.web.view.safe.PrivChecker;
import com.sylaza.web.util.ExceptionParser;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * HttpHandler请求分发servlet
 * @className HttpHandlerServlet 
 */
public class HttpHandlerServlet extends HttpServlet {

	private static final long serialVersionUID = -8409261208694167591L;

	protected final static transient Logger log = Logger.getLogger(HttpHandlerServlet.class);
	
	public final static String SERVLET_NAME = "handler";
	
	/**
	 * Read once when the class loads. Output is gzipped only when this is true and the client's
	 * Accept-Encoding mentions gzip.
	 */
	private static final boolean isGzipHandler = "true".equals(GlobalCfg.getProperty("gzip.handler", "false"));
	
	/**
	 * Keyed by the raw "clazz" parameter. Only names that load and implement IHttpHandler are
	 * stored, so a failing name is looked up again on every request.
	 */
	private static Map<String,Class<IHttpHandler>> cacheClass = new ConcurrentHashMap<String,Class<IHttpHandler>>(10000);	
	
	/**
	 * Holds handler methods that take no arguments, keyed as "clazz@method", for example
	 * "a.B@query".
	 */
	private static Map<String,Method> cacheMethod = new ConcurrentHashMap<String,Method>(10000);
	
	/**
	 * Holds methods taking (Writer, BaseContext), under the same "clazz@method" key. This form is
	 * looked up first, so it wins when a class has both forms.
	 */
	private static Map<String,Method> cachedWithWriterMethod = new ConcurrentHashMap<String,Method>(10000);
	
	/**
	 * Gives a random 36-character upper-case UUID, so a logged stack can be matched to the
	 * response.
	 */
	private static String getErrorID(){

		return UUID.randomUUID().toString().toUpperCase();
	}
	
	/**
	 * Accepts only letters, digits, '_', '$' and '.': "jQuery1.cb" passes, while "cb(1)" and "a;b"
	 * fail. Null or empty gives false. It gates wrapping a JSON body as callback(...).
	 */
	private static boolean isCallbackName(String name){
		if(name == null || "".equals(name)){
			return false;
		}
		for(int i = 0; i < name.length(); i++){
			char c = name.charAt(i);
			if(!(Character.isLetterOrDigit(c) || c == '_' || c == '$' || c == '.')){
				return false;
			}
		}
		return true;
	}
	
	private static String getAjaxString(BaseContext ctx) throws Exception{
		IDataBus bus = ctx.getAjax();
        return bus.toString();
	}
	
	/**
	 * Used for TYPE_CONTENT handlers: only the parsed info text is written, with no code or stack.
	 */
	private static void setErrorInfo(PrintWriter writer,Exception ex){
		IExceptionWrapper wrapper = ExceptionParser.getInstance().parse(ex);
		writer.print(wrapper.getInfo());
	}
	
	/**
	 * The result code and info are always set. The error id, stack and level are added only when
	 * errorStackLevel is "DEBUG" or "LOG".
	 */
	private static void setErrorInfo(IDataBus bus,Exception ex){
		IExceptionWrapper wrapper = ExceptionParser.getInstance().parse(ex);
        bus.getContext().setResultCode(wrapper.getCode());
        bus.getContext().setResultInfo(wrapper.getInfo());
        if ("DEBUG".equals(SystemCfg.errorStackLevel) 
            	|| "LOG".equals(SystemCfg.errorStackLevel)){
        	bus.getContext().setErrorId(getErrorID());
			bus.getContext().setErrorInfo(wrapper.getStack());
			bus.getContext().setErrorLevel(SystemCfg.errorStackLevel);
        }
	}
	
	/**
	 * A null encoding falls back to the platform default charset. Because of the BufferedWriter,
	 * nothing reaches the stream until the writer is flushed or closed.
	 */
	private static PrintWriter getEncodePrintWriter(OutputStream stream,String encoding) throws Exception{
		OutputStreamWriter owriter = null;
        if (encoding != null)
        	owriter = new OutputStreamWriter(stream, encoding);
        else
        	owriter = new OutputStreamWriter(stream);
        Writer bwriter = new BufferedWriter(owriter);
        return new PrintWriter(bwriter);
	}

	/*
	 * (non-Javadoc)
	 * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
	 */
	public void init(ServletConfig config) throws ServletException {
		
		super.init(config);
	}

	/* (non-Javadoc)
	 * @see javax.servlet.Servlet#service(javax.servlet.ServletRequest, javax.servlet.ServletResponse)
	 */
	public void service(ServletRequest req, ServletResponse res) throws ServletException, IOException {
		
		HttpServletRequest request = (HttpServletRequest)req;
		HttpServletResponse response = (HttpServletResponse)res;
		
		// 防止CSRF攻击，post请求需校验referer来源
		// The server name must be the referer's whole host: only a port, a path or nothing follows it.
		if("POST".equals(request.getMethod().toUpperCase())){
			String referer = request.getHeader("referer");
			if( referer== null || "".equals(referer.trim()) || !referer.matches("https?://" + Pattern.quote(request.getServerName()) + "(:\\d+)?([/?#].*)?")){
				response.setStatus(HttpServletResponse.SC_FORBIDDEN);
				return;
			}
		}
		
		BaseContext context = new BaseContext(request,response);
		
		// Missing parameters become "", which the checks below treat as an error.
		String clazzName = context.getParameter("clazz","");
		String methodName = context.getParameter("method","");
		String callback = context.getParameter("callback");
		
		IHttpHandler handler = null;
		long start = System.currentTimeMillis();
		
		PrintWriter writer = null;
		boolean canGzip = false;
		String encoding = request.getHeader("Accept-Encoding");
		if(encoding != null && encoding.indexOf("gzip") > -1){
			canGzip = true;
		}
		
		// 设置处理该请求的服务器名字
		response.addHeader("wsn", System.getProperty("wade.server.name", ""));
		
		 // discard stays true until the handler has run and its body is written, which tells the
		 // inner finally whether to flush.
		 ChunkedOutputStream output = null;
		 boolean discard = true;
		 // Stays TYPE_AJAX when failure happens before a handler exists, for example an unknown
		 // clazz, so such errors are answered as JSON.
		 int type = IHttpHandler.TYPE_AJAX;
		try {
			 
			output = new ChunkedOutputStream(response);
			if (canGzip && isGzipHandler) {
				response.setHeader("Content-Encoding", "gzip");
		        writer = getEncodePrintWriter(new GZIPOutputStream(output),GlobalCfg.getCharset());
			}else{
		        writer = getEncodePrintWriter(output,GlobalCfg.getCharset());
			}

		    if("".equals(clazzName)){ 
		    	Utility.error("parameter \"clazz\" is null");
		    }
		    
		    if("".equals(methodName)){
		    	Utility.error("parameter \"method\" is null");
		    }

		    // The class is loaded without initializing it. It is initialized at newInstance below,
		    // which also needs an accessible no-arg constructor.
		    Class<IHttpHandler> handlerClass = cacheClass.get(clazzName);
			if (handlerClass == null) {
				Class<?> loaded = null;
				try {
					loaded = Class.forName(clazzName, false, HttpHandlerServlet.class.getClassLoader());
				} catch (ClassNotFoundException e) {
					// This ServletException and those below are caught by the outer catch, which
					// turns them into an error body rather than a container error.
					throw new ServletException("HttpHandlerServlet: clazz not found");
				}
				if (!IHttpHandler.class.isAssignableFrom(loaded)) {
					throw new ServletException("HttpHandlerServlet: clazz is not a handler");
				}
				handlerClass = (Class<IHttpHandler>)loaded;
				cacheClass.put(clazzName, handlerClass);
			}
			handler = handlerClass.newInstance();
			type = handler.getType();
			
			handler.setContext(context);
			handler.setResponseWriter(writer);
			
			boolean isWithWriterMethod = false;
			
			// Tries the (Writer, BaseContext) signature first. Only when getMethod finds none does
			// it fall back to a public no-argument method of the same name.
			Method method = cachedWithWriterMethod.get(clazzName + '@' + methodName);
			if(method != null){
				isWithWriterMethod = true;
			}else{
				try {
					method = handlerClass.getMethod(methodName, Writer.class, BaseContext.class);
					cachedWithWriterMethod.put(clazzName + '@' + methodName, method);
					isWithWriterMethod = true;
				} catch (NoSuchMethodException nsmEx) {
					method = cacheMethod.get(clazzName + '@' + methodName);
					if(method == null){
						try {
							method = handlerClass.getMethod(methodName);
							cacheMethod.put(clazzName + '@' + methodName, method);
						} catch (NoSuchMethodException ex) {
							throw new ServletException("HttpHandlerServlet: no such method for clazz");
						}
					}
				}
			}
			// Rejects methods that getMethod finds on Object itself, such as method=hashCode or
			// method=wait.
			if(method.getDeclaringClass() == Object.class){
				throw new ServletException("HttpHandlerServlet: no such method for clazz");
			}
			
			boolean succes = true;
			try {
	            
            	handler.startTrace();
            	
				if (method != null) {
					// A new checker is built from the annotation on every request and given the
					// clazz name and all request parameters. A false result goes to Utility.error
					// with a message key.
					if(handlerClass.isAnnotationPresent(PrivChecker.class)) {
						PrivChecker annotation = handlerClass.getAnnotation(PrivChecker.class);
						IPrivChecker checker = (IPrivChecker)annotation.checker().newInstance();
						boolean check = checker.check(clazzName, request.getParameterMap()); 
						if (check) {
							// When beforeMethodInvoke returns false the method is skipped, but
							// afterMethodInvoke still runs and a body is still written below.
							if(handler.beforeMethodInvoke()){
                                if (isWithWriterMethod) {
                                    method.invoke(handler, writer, context);
                                } else {
                                    method.invoke(handler);
                                }
							}
						} else {
                            Utility.error("web.servlet.handler.priv-check-faild", new String[0]);
                        }
					}else{
						if(handler.beforeMethodInvoke()){
                            if (isWithWriterMethod) {
                                method.invoke(handler, writer, context);
                            } else {
                                method.invoke(handler);
                            }
                        }
					}
				}
				handler.afterMethodInvoke();
				// A writer-form method writes its own output. Otherwise the body is getContent()
				// for TYPE_CONTENT, else the context's ajax data bus as a string.
				if(!isWithWriterMethod){
					if(type == IHttpHandler.TYPE_CONTENT){
						writer.write(handler.getContent());
					}else{
			            writer.write(getAjaxString(context));
					}
				}
				
				discard = false;
			} catch (Exception ex) {
				succes = false;
				throw ex;
			}finally{
				// Set in finally, so the success path and the error path both carry the handler's
				// content type with the global charset. It is set before the body is flushed: a body
				// larger than the response buffer commits the response, and later headers are lost.
				response.setContentType(handler.getContentType() + ";charset=" + GlobalCfg.getCharset());
				// On failure discard is switched on and then off, and no flush happens here. On
				// success the stream is force-flushed.
				if(discard){
					output.setDiscard(true);
				}
				
				if(!discard){
					output.forceFlush();
				}
				
				if(discard){
					output.setDiscard(false);
				}
				if(handler != null){
					handler.stopTrace(succes);
				}
			}
		} catch(Exception ex){
			// Reached for missing parameters, unknown classes or methods, failed permission checks
			// and exceptions rethrown from the handler.
			output.reset();

			try{
				// The old writer may still buffer what the failed handler wrote, so a fresh one is
				// made. A fresh GZIPOutputStream starts a new gzip header, which the
				// Content-Encoding already sent requires.
				if (canGzip && isGzipHandler) {
			        writer = getEncodePrintWriter(new GZIPOutputStream(output),GlobalCfg.getCharset());
				}else{
			        writer = getEncodePrintWriter(output,GlobalCfg.getCharset());
				}
			}catch(Exception ex1){
				throw new ServletException(ex1);
			}
			
			// TYPE_CONTENT gets plain info text. Everything else gets the data bus with error
			// fields.
			if(type == IHttpHandler.TYPE_CONTENT){
				setErrorInfo(writer,ex);
			}else{
				IDataBus ajax = context.getAjax();
				setErrorInfo(ajax,ex);
		        String content = ajax.toString();
                // With callback "cb" the body becomes "cb({...})". An invalid or missing callback
                // leaves plain JSON.
                if(isCallbackName(callback)) {
                    content = callback + '(' + content + ')';
                }
                writer.print(content);
			}

			Utility.print(ex);
		}finally{
			try {
				// Closing the PrintWriter flushes the BufferedWriter and, on the gzip path, writes
				// the gzip trailer. Errors from close are ignored.
				writer.close();
			} catch (Exception e) {
				// do nothing			
			}

			output.forceFlush();
			
			// Without a handler instance there is nothing to time or log.
			if(handler == null){
				return;
			}
			
			Class<?> clazz = handler.getClass();
			ILogger logger = AbstractLogger.getLogger(clazz);
			
			if(null == logger){
				return;
			}
			
			long finish = System.currentTimeMillis();
			StringBuilder nameSb = new StringBuilder();
			nameSb.append(clazz.getName());
			nameSb.append(':');
			nameSb.append(methodName);
			// The entry is named "fully.qualified.Class:method" and carries the elapsed
			// milliseconds since the start of service.
			logger.log(handler, nameSb.toString(), start, finish - start, null);
		}
	}

	/* (non-Javadoc)
	 * @see javax.servlet.GenericServlet#destroy()
	 */
	public void destroy() {

        super.destroy();
	}
}
