/*
 * Renders a pop-up message box component and also answers the Ajax requests its client script
 * sends back. On a normal render it checks the component id and builds a script that creates
 * window.MsgBox_{id} and points the box's iframe at a URL. That script is written inline for Ajax
 * requests, or through the page's head and body-end hooks otherwise. When the request carries
 * wade_renderType=1, no markup is produced: performTipAction passes the request to the shared
 * ITips handler and returns only a boolean result.
 */
package com.sylaza.web.v4.tapestry.component.msgbox;

import com.valvalio.common.data.IData;
import com.valvalio.common.data.impl.DataMap;
import com.valvalio.common.util.ITips;
import com.valvalio.web.BaseContext;
import com.valvalio.web.BaseTempComponent;

import org.apache.tapestry.ApplicationRuntimeException;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;
import org.apache.tapestry.Tapestry;

/**
 * 自定义页面弹出框组件。
 * 
 * <pre>
 * 该组件可以在指定的dialog窗口中弹出自定义页面。
 * 标签格式：&lt;component jwcid=&quot;&quot;&gt;
 * </pre>
 * 
 * <pre>
 * 组件生成的html通过Ajax交互弹出窗口，使用了window.MsgBox_{msgBoxId}对象。
 * 用户通过window.MsgBox_{msgBoxId}对象的api即可弹出或关闭该窗口。
 * 例如： javascript: MsgBox_{msgBoxId}.show();
 *       document: window.MsgBox_{msgBoxId}.show();
 * </pre>
 */
public abstract class MsgBox extends BaseTempComponent
{

    /**
     * Taken from the factory's lazily created singleton, so every MsgBox uses the same handler and
     * its state.
     */
    private ITips _msgBox = MsgBoxCreatorFactory.getMsgBox();

    public abstract String getName();

    public abstract void setName(String name);

    public abstract String getTitle();

    public abstract String getMsgBoxId();

    public abstract String getDivid();

    public abstract String getShowDefaultButton();

    public abstract void setMsgBoxId(String msgBoxId);

    public abstract String getSubsys();

    public abstract String getUrl();

    public abstract String getPageName();

    public abstract String getParams();

    public abstract String getListener();

    public abstract String getAfterAction();

    private static final String SCRIPT_PATH = "component/msgbox/msgbox.js";

    /**
     * {@inheritDoc}
     */
    @Override
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
    {
        if (cycle.isRewinding())
        {
            return;
        }
        String type = cycle.getRequestContext().getRequest().getParameter("wade_renderType");
        // 在页面刷新时不能进行tip动作
        if ("1".equals(type))
        {
            performTipAction(writer, cycle);
        }
        else
        {

            String componentId = getId();
            // The id becomes part of a JavaScript global name, so ids starting with $MsgBox are
            // rejected and jwcid must name one.
            if (componentId.startsWith("$MsgBox"))
            {
                throw new ApplicationRuntimeException(
                        "The parameter 'jwcid' of @MsgBox must contain an id.", this, null, null);
            }
            // 初始化name参数
            String name = getName();
            if (Tapestry.isBlank(name))
            {
                name = componentId;
                this.setName(name);
            }
            // 初始化 MsgBoxId
            this.setMsgBoxId(componentId);
            // 参数处理
            String subsys = getSubsys();
            String url = getUrl();
            String page = getPageName();
            String listener = getListener();
            String params = getParams();
            String afterAction = getAfterAction();
            // Blank values become the bare literal null and others are single-quoted, e.g. page
            // order.Main becomes 'order.Main' in the script.
            subsys = Tapestry.isBlank(subsys) ? "null" : "'" + subsys + "'";
            page = Tapestry.isBlank(page) ? "null" : "'" + page + "'";
            listener = Tapestry.isBlank(listener) ? "null" : "'" + listener + "'";
            params = Tapestry.isBlank(params) ? "null" : "'" + params + "'";
            afterAction = Tapestry.isBlank(afterAction) ? "null" : "'" + afterAction + "'";

            StringBuilder script = new StringBuilder();
            script.append("window.MsgBox_" + componentId + "= new Wade.msgbox('" + componentId
                    + "'," + afterAction + ");");
            // url的提取
            if (!Tapestry.isBlank(url))
            {
                script.append("Wade('#" + componentId + " iframe').attr('src', '" + url + "');");
            }
            else
            {
                if (!"null".equals(page))
                {
                    script.append("Wade('#" + componentId
                            + " iframe').attr('src', Wade.redirect.buildUrl(" + subsys + "," + page
                            + "," + listener + "," + params + "));");
                }
            }
            super.renderComponent(writer, cycle);

            // 处理js的调用，当非ajax时，在页面最后动态调用，当ajax时，直接输出脚本内容。
            if (isAjaxServiceReuqest(cycle))
            {
                // For Ajax requests the script file and the builder script are written into the
                // response directly.
                includeScript(writer, SCRIPT_PATH, true, false);
                this.addScriptContent(writer, script.toString());
            }
            else
            {

                // On a full page render the script file is registered for the head, and the
                // builder script is queued before the body end under the key MsgBox_{id}.
                this.getPage().addResAfterBodyBegin(SCRIPT_PATH/* src */, true/* head */,
                        false/* cache */);
                this.getPage().addScriptBeforeBodyEnd("MsgBox_" + componentId, script.toString());
            }
        }

    }

    /**
     *进行tip后后台执行动作，调用MsgBoxAction.
     */
    public void performTipAction(IMarkupWriter writer, IRequestCycle cycle)
    {
        // Fills the current request data with staffId from the visit's login_userId, plus content
        // and customData, since the handler keys on staffId and content.
        BaseContext ctx = getContext();
        IData data = ctx.getCurrentData();
        String content = ctx.getParameter("content");
        data.put("staffId", getVisit().get("login_userId"));
        data.put("content", content);
        data.put("customData", ctx.getParameter("customData"));
        boolean result = false;
        String actionType = data.getString("actionType");
        // hasShow only queries whether the box was already suppressed; every other actionType,
        // including null, goes to action.
        if ("hasShow".equals(actionType))
        {
            result = _msgBox.hasShowContent(data);
        }
        else
        {
            result = _msgBox.action(actionType, data);
        }
        // The reply is a fresh map holding only result, set as the Ajax payload, and normal
        // rendering is turned off so no markup follows.
        data = new DataMap();
        data.put("result", result);
        getContext().setAjax(data);
        this.setRenderContent(false);
    }
}
