/*
 * Answers progress-tracking requests for import and export jobs by dispatching on the
 * listenerMethod parameter to an action object loaded at init. init copies every servlet init
 * parameter into a map, instantiates the action class named in global configuration, falling back
 * to DefaultImpExpAction, then hands the map to that action. Each GET or POST attaches the
 * caller's visit to the single action instance and then returns progress text, cancels progress,
 * or initializes a timer; text replies go through writeAjaxData, which may gzip them.
 */
package com.valvalio.web.servlet.impexp;

import com.valvalio.common.config.GlobalCfg;
import com.valvalio.common.data.IData;
import com.valvalio.common.data.IVisit;
import com.valvalio.common.util.AbstractImpExpAction;
import com.valvalio.common.util.Utility;
import com.valvalio.common.util.impl.DefaultImpExpAction;
import com.valvalio.web.BaseContext;
import com.valvalio.web.view.VisitManager;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * <p>
 * 文件导入导出Servlet类,通过调用Action类中的方法完成具体导入导出操作
 * </p>
 */
public class ImpExpServlet extends HttpServlet {

    private static final long serialVersionUID = 7044247727174262442L;

    private static final transient Logger log = Logger.getLogger(ImpExpServlet.class);

    /**
     * Filled from the init parameters during init; every value put here is a String despite the
     * Object type.
     */
    protected Map<String, Object> initConfig = new HashMap<String, Object>();

    /**
     * One instance serves all requests to this servlet; it is set in init and not replaced
     * afterwards.
     */
    protected AbstractImpExpAction impExpAction = null;

    @Override
    public void init(ServletConfig config) throws ServletException {
        super.init(config);
        // The map must be filled before the action receives it, and initImpExpAction always leaves
        // a non-null action, so the call after it cannot hit null.
        initConfig(config);
        initImpExpAction(initConfig);
        // 根据初始化参数，初始化action
        impExpAction.initConfig(initConfig);
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException, ServletException {
        // Exceptions are logged and passed on to the container, which answers an error status
        // when nothing has been sent yet.
        try {
            doService(request, response);
        } catch (Exception e) {
            Utility.error(Utility.getBottomException(e));
            throw new ServletException(e);
        }
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        try {
            doService(request, response);
        } catch (Exception e) {
            Utility.error(Utility.getBottomException(e));
            throw new ServletException(e);
        }
    }

    protected void doService(HttpServletRequest request, HttpServletResponse response) throws Exception {
        BaseContext context = new BaseContext(request, response);
        IData param = context.getData();
        String fileSerializeId = request.getParameter("fileSerializeId");
        String listenerMethod = request.getParameter("listenerMethod");
        IVisit ivisit = VisitManager.getVisit(request);
        // The visit is set on the shared action before dispatch, so the action calls below work
        // with this request's visit.
        impExpAction.setVisit(ivisit);
        // 刷新进度级，如果没有fileSerializeId则重新生成一个
        if ("refreshStatus".equals(listenerMethod)) {
            // A missing id, whether absent, empty or the literal string "undefined", is replaced
            // by a new one from the action; it is put into the request data before callService
            // runs, and the progress reply below reads the same id.
            if (fileSerializeId == null || "".equals(fileSerializeId) || "undefined".equals(fileSerializeId)) {
                // 生成fileSerializeId
                fileSerializeId = impExpAction.getSerializeId();
                param.put("fileSerializeId", fileSerializeId);
                impExpAction.callService(param);
            }
        }

        // 刷新进度级
        if ("refreshStatus".equals(listenerMethod)) {
            this.getProgressData(request, response, fileSerializeId);
        }
        // 关闭进度级显示
        else if ("cancel".equals(listenerMethod)) {
            // Cancel writes nothing to the response body, and any other or absent listenerMethod
            // leaves the response empty.
            impExpAction.cancelProgress(param);
        }
        // 初始化进度级定时器
        else if ("initTimer".equals(listenerMethod)) {
            this.initTimer(request, response);
        }
    }

    /**
     * 获取进度级数据
     * 
     * @param request
     * @param response
     * @param fileSerializeId
     * @throws Exception
     */
    protected void getProgressData(HttpServletRequest request, HttpServletResponse response, String fileSerializeId)
            throws Exception {
        String progressData = impExpAction.getProgressData(fileSerializeId);
        this.writeAjaxData(request, response, progressData);
    }

    public void writeAjaxData(HttpServletRequest request, HttpServletResponse response, String outData)
            throws IOException {
        OutputStream out = response.getOutputStream();
        String encoding = request.getHeader("Accept-Encoding");
        boolean canGzip = false;
        if (encoding != null && encoding.indexOf("gzip") > -1) {
            canGzip = true;
        }
        // Gzip needs both the client's Accept-Encoding to contain gzip and the gzip.ajax setting
        // to be exactly "true"; the setting defaults to "false".
        boolean isGzipAjax = "true".equals(GlobalCfg.getProperty("gzip.ajax", "false"));

        String charset = GlobalCfg.getCharset();
        // The charset named here is the same one used below to turn the text into bytes, so the
        // client decodes it correctly.
        response.setContentType("text/plain;charset=" + charset);

        // A null result is sent as an empty body rather than failing in getBytes.
        if (outData == null) {
            outData = "";
        }

        if (canGzip && isGzipAjax) {
            // Content-Encoding has to be set before any compressed byte is written, while headers
            // can still change.
            response.setHeader("Content-Encoding", "gzip");
            GZIPOutputStream gz = new GZIPOutputStream(out);
            gz.write(outData.getBytes(charset));
            // Closing the gzip stream writes its trailer and also closes out.
            gz.close();
        } else {
            out.write(outData.getBytes(charset));
        }
        out.flush();
        out.close();
    }

    /**
     * 初始化定时器
     */
    protected void initTimer(HttpServletRequest request, HttpServletResponse response) throws Exception {
        BaseContext context = new BaseContext(request, response);
        IData param = context.getData();
        String timerData = impExpAction.initTimer(param);
        this.writeAjaxData(request, response, timerData);
    }

    /**
     * 根据配置初始化Action，如果没有配置则使用默认实现
     */
    private void initImpExpAction(Map<String, Object> initConfig) {
        // 初始化执行Action
        String actionClazz = GlobalCfg.getImpExpAction();
        try {
            // An empty or null class name is turned into an exception so it takes the same
            // fallback path as a class that cannot be loaded, created or cast.
            if ("".equals(actionClazz) || actionClazz == null) {
                throw new ClassNotFoundException("action is empty");
            }
            // Loaded through this servlet's class loader and created with its no-argument
            // constructor.
            Class<?> clazz = this.getClass().getClassLoader().loadClass(actionClazz);
            impExpAction = (AbstractImpExpAction) clazz.newInstance();
        } catch (Exception e) {
            if (log.isInfoEnabled()) {
                log.info("init imp exp action [" + actionClazz + "], use DefaultImpExpAction.");
            }
            impExpAction = new DefaultImpExpAction();
        }

        if (log.isDebugEnabled()) {
            log.debug("file servlet init action " + impExpAction.getClass().getName());
        }
    }

    /**
     * 初始化参数
     * 
     * @param config
     * @throws ServletException
     */
    private void initConfig(ServletConfig config) throws ServletException {
        // 初始化固定配置参数
        Enumeration enu = config.getInitParameterNames();

        while (enu.hasMoreElements()) {
            // Every parameter is copied as is, with no filtering, and logged with its value at
            // info level.
            String name = (String) enu.nextElement();
            String value = config.getInitParameter(name);
            initConfig.put(name, value);
            if (log.isInfoEnabled()) {
                log.info("file servlet add init config " + name + "=" + value);
            }
        }
    }
}
