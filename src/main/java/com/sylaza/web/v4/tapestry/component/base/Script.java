/*
 * Writes a script tag whose src is resolved by BaseUtil.combineResourceFilePath from the isWade
 * and isOuter flags. When caching is off, a timestamp query parameter makes each render request a
 * fresh URL. Nothing is written during a rewind.
 */
package com.sylaza.web.v4.tapestry.component.base;

import com.valvalio.web.BaseComponent;
import com.valvalio.web.util.BaseUtil;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

/**
 * script组件类
 *
 * 在Js文件的加载时，我们默认是从默认资源地址加载，
 * 如果希望指定其它地址的Js文件，请设置outer=true；
 *
 * 同官方的script组件的区别：可以指定outer=true,表示去外部的地址加载
 *
 */
public abstract class Script extends BaseComponent {

    /**
     * 获取Js的source文件位置
     *
     * @return
     */
    public abstract String getSrc();
    
    /**
     * 是否进行缓冲处理
     * @return
     */
    public abstract boolean isCache();
    
    /**
     * 是否为外部JS
     * @return
     */
    public abstract boolean isOuter();
    
    /**
     * 是否为Wade控件JS包
     * @return
     */
    public abstract boolean isWade();

    /* (non-Javadoc)
     * @see com.valvalio.web.BaseComponent#renderComponent(org.apache.tapestry.IMarkupWriter, org.apache.tapestry.IRequestCycle)
     */
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        boolean rewinding=cycle.isRewinding();

        if (!rewinding) {
            String src =getSrc();
            boolean cache=isCache();
            boolean outer=isOuter();
            boolean wade=isWade();
            
            // Cache busting: "a.js" becomes "a.js?_=<millis>", and "a.js?x=1" becomes
            // "a.js?x=1&_=<millis>". A null src is skipped here.
            if(!cache&&src!=null) {
                src=src+(src.indexOf("?")>-1?"&":"?");
                src=src+"_="+System.currentTimeMillis();
            }


            // A line break is printed before the tag.
            writer.printRaw("\r\n");
            writer.begin("script");
            writer.attribute("type", "text/javascript");
            
            writer.attribute("src", BaseUtil.combineResourceFilePath(src,wade,outer));
            
            // src is excluded so informal parameters cannot write it a second time.
            this.renderInformalParameters(writer,cycle,new String[]{"src"});
            writer.end();
        }
    }
}
