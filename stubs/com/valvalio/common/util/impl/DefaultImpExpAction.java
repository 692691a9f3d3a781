// Stand-in for the import/export back end that ImpExpServlet calls and that is not part of this
// repository: it does no import or export work and records each job as done at once.
package com.valvalio.common.util.impl;

import com.valvalio.common.data.IData;
import com.valvalio.common.util.AbstractImpExpAction;

/**
 * The import/export action used when impexp.action names none. It has no import or export
 * service of its own: a job is recorded and finished at once, so the client sees it done.
 */
public class DefaultImpExpAction extends AbstractImpExpAction {

    @Override
    public void callService(IData param) throws Exception {
        setProgress(param.getString("fileSerializeId"), "done", 100, "ok");
    }
}
