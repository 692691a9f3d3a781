package com.valvalio.common.util;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.IVisit;
import com.valvalio.common.data.impl.DataMap;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Import/export back end of the ImpExpServlet. One instance serves all requests: it keeps each
 * job's progress by its serialize id; the visit belongs to the current thread.
 */
public abstract class AbstractImpExpAction {

    protected Map<String, Object> config = new HashMap<String, Object>();

    private final Map<String, IData> progresses = new ConcurrentHashMap<String, IData>();

    /** the visit of the current request */
    protected final ThreadLocal<IVisit> visit = new ThreadLocal<IVisit>();

    /**
     * @param config the servlet init-params; timer.interval and timer.timeout (ms) feed initTimer
     */
    public void initConfig(Map<String, Object> config) {
        this.config.putAll(config);
    }

    public void setVisit(IVisit v) {
        visit.set(v);
    }

    /**
     * @return a new, hard to guess job id
     */
    public String getSerializeId() throws Exception {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Starts the job whose id is param's fileSerializeId.
     */
    public abstract void callService(IData param) throws Exception;

    /**
     * @return the job's progress as JSON: fileSerializeId, status (as setProgress recorded it; none for
     *         an unknown or cancelled id), percent and info
     */
    public String getProgressData(String fileSerializeId) throws Exception {
        IData progress = fileSerializeId == null ? null : progresses.get(fileSerializeId);
        if (progress == null) {
            progress = new DataMap();
            progress.put("fileSerializeId", fileSerializeId);
            progress.put("status", "none");
        }
        return progress.toString();
    }

    /**
     * Cancels the job of param's fileSerializeId and forgets its progress.
     */
    public void cancelProgress(IData param) throws Exception {
        String id = param.getString("fileSerializeId");
        if (id != null) {
            progresses.remove(id);
        }
    }

    /**
     * @return the client timer settings as JSON: interval and timeout in ms
     */
    public String initTimer(IData param) throws Exception {
        IData timer = new DataMap();
        timer.put("interval", Long.parseLong(getConfig("timer.interval", "1000")));
        timer.put("timeout", Long.parseLong(getConfig("timer.timeout", "600000")));
        return timer.toString();
    }

    /**
     * Records a job's progress.
     */
    protected void setProgress(String fileSerializeId, String status, int percent, String info) {
        IData progress = new DataMap();
        progress.put("fileSerializeId", fileSerializeId);
        progress.put("status", status);
        progress.put("percent", percent);
        progress.put("info", info);
        progresses.put(fileSerializeId, progress);
    }

    private String getConfig(String name, String def) {
        Object value = config.get(name);
        return value == null || value.toString().trim().length() == 0 ? def : value.toString().trim();
    }
}
