/*
 * Renders an anchor that carries its navigation in a "parameters" attribute rather than an href,
 * shown either as text with an optional icon or as an image. The type parameter picks between the
 * two, and any other type writes nothing. When disabled, the anchor gets the e_dis class and
 * active is set to false; a supplied ontap handler is wrapped so it runs only while that attribute
 * is not "false". Body content is rendered inside the anchor, before the image or text.
 */
package com.sylaza.web.v5.tapestry.component.base;

import com.valvalio.web.BaseComponent;
import com.valvalio.web.util.BaseUtil;

import org.apache.tapestry.IBinding;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * 用于直接生成页面链接<br>
 * 
 *
 */
public abstract class Redirect extends BaseComponent {

    /**
     * These are the accepted type values; the type parameter is lower-cased before it is compared
     * with them.
     */
    private static final String REDIRECT_TYPE_HREF = "a";
    private static final String REDIRECT_TYPE_IMAGE = "image";

    /**
     * 显示名称<br>
     * 
     */
    public abstract String getValue();

    /**
     * 调转类型 a: 文本链接 image: 图片连接 其他: 不输出
     * 
     */
    public abstract String getType();

    /**
     * icon样式(用于文字链接)
     * 
     */
    public abstract String getIco();

    /**
     * 调转参数 类型为String时直接作为参数串,其他类型与keys一起生成参数串
     * 
     */
    public abstract Object getParameters();

    /**
     * 有效的键名 与parameters一起生成参数串
     * 
     */
    public abstract Object getKeys();

    /**
     * 标题
     * 
     */
    public abstract String getTitle();

    /**
     * 连接图片地址(type='image' 有效)
     * 
     */
    public abstract String getImgsrc();

    /**
     * 点击操作<br/>
     * 当处于不可用状态时,点击操作不执行
     * 
     */
    public abstract String getOntap();

    /**
     * 显示字段数量
     * 
     */
    public abstract int getCols();

    /**
     * 不可用状态标记
     * 
     */
    public abstract boolean isDisabled();

    @Override
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        if (cycle.isRewinding()) {
            return;
        }
        String value = this.getValue();
        String type = this.getType();
        String ico = this.getIco();
        String imgsrc = this.getImgsrc();
        Object params = this.getParameters();
        Object keys = this.getKeys();
        String ontap = this.getOntap();
        String title = this.getTitle();
        int cols = this.getCols();
        boolean disabled = this.isDisabled();
        String className = null;
        IBinding binding = getBinding("class");
        if (binding != null) {
            className = binding.getString();
        }
        // A missing type means a text link, and lower-casing lets "IMAGE" match "image".
        type = (type == null ? REDIRECT_TYPE_HREF : type.toLowerCase());
        String parameters = null;
        // A String is used as given, with a leading "&" added if it is missing, so "id=3" becomes
        // "&id=3"; any other object is combined with keys by BaseUtil.getParameters.
        if (params instanceof String) {
            parameters = params.toString();
            parameters = (parameters.startsWith("&") ? "" : "&") + parameters;
        } else {
            parameters = BaseUtil.getParameters(params, keys);
        }
        // The parameter string is built before this check, so an unknown type still evaluates it
        // but writes no markup.
        if (!REDIRECT_TYPE_HREF.equals(type) && !REDIRECT_TYPE_IMAGE.equals(type)) {
            return;
        }
        writer.begin("a");
        writer.attributeRaw("href", "javascript:void(0)");
        writer.attribute("parameters", parameters);
        // Without a title, the displayed value is used as the tooltip.
        writer.attribute("title", title == null ? value : title);
        if (disabled) {
            if (className != null && !"".equals(className.trim())) {
                writer.attribute("class", className + " e_dis");
            } else {
                writer.attribute("class", "e_dis");
            }
        } else if (className != null && !"".equals(className.trim())) {
            writer.attribute("class", className);
        }
        // active is written as the opposite of disabled and is the attribute that the wrapped
        // ontap handler tests.
        writer.attribute("active", !disabled);
        // The handler reads active at tap time, so script that changes the attribute later also
        // allows or blocks the supplied code.
        if (!(ontap == null || "".equals(ontap.trim()))) {
            writer.attribute("ontap", "if(Wade.attr(this, 'active')=='false'){return false;}else{" + ontap
                    + "}");
        }
        renderInformalParameters(writer, cycle);
        renderBody(writer, cycle);
        if (REDIRECT_TYPE_IMAGE.equals(type)) {
            writer.begin("span");
            writer.attribute("class", "e_pic");
            // An empty src is written when imgsrc is null.
            writer.beginEmpty("img");
            writer.attribute("src", imgsrc == null ? "" : imgsrc);
            writer.end("span");
        } else {
            if (!(ico == null || "".equals(ico.trim()))) {
                writer.begin("i");
                writer.attribute("class", "e_ico-" + ico);
                writer.end("i");
            }
            writer.printRaw("<span>");
            if (value != null) {
                // The value is passed with cols to BaseUtil.getPartStr and the result is escaped
                // by print; a null value leaves the span empty.
                writer.print(BaseUtil.getPartStr(value, cols));
            }
            writer.printRaw("</span>");
        }
        // This closes the anchor opened at the start.
        writer.end();
    }
}
