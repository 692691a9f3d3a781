/*
 * Writes a localized text with no markup escaping: it looks up the text for getCode() through
 * Lang.get, fills in getParams(), and prints the result raw.
 */
package com.sylaza.web.v4.tapestry.component.base;

import com.valvalio.web.BaseComponent;
import com.sylaza.web.lang.Lang;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * Label的组件类
 *
 */
public abstract class Label extends BaseComponent {

    /**
     * 实现输出内容
     */
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        // A rewind only replays form state, so this component writes nothing then.
        if (cycle.isRewinding())
            return;

        String[] params = getParams();
        String code = getCode();
        // printRaw writes the looked-up text unescaped, so any markup inside it reaches the page
        // as markup.
        writer.printRaw(Lang.get(code, params));
    }

    /**
     * 获取内容key
     *
     * @return
     */
    public abstract String getCode();

    /**
     * 获取参数
     *
     * @return
     */
    public abstract String[] getParams();

}
