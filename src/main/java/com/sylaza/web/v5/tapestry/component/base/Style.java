/*
 * Writes a stylesheet link element during normal rendering and nothing while the request cycle is
 * rewinding. The bound href may get a timestamp parameter and is then resolved through
 * BaseUtil.combineResourceFilePath with the wade and outer flags before it is emitted. Informal
 * parameters other than rel and href are copied onto the same element.
 */
package com.sylaza.web.v5.tapestry.component.base;

import com.valvalio.web.BaseComponent;
import com.valvalio.web.util.BaseUtil;

import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

public abstract class Style extends BaseComponent {
    public abstract String getHref();

    public abstract boolean isCache();

    public abstract boolean isOuter();

    public abstract boolean isWade();

    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle) {
        boolean rewinding = cycle.isRewinding();
        if (!rewinding) {
            String href = this.getHref();
            boolean cache = this.isCache();
            boolean outer = this.isOuter();
            boolean wade = this.isWade();
            // With caching off, a millisecond timestamp is appended so each render yields a
            // different URL: "a.css" becomes "a.css?_=<millis>" and "a.css?v=2" becomes
            // "a.css?v=2&_=<millis>". A null href skips this step.
            if (!cache && href != null) {
                String separator = href.indexOf("?") > -1 ? "&" : "?";
                href = href + separator;
                href = href + "_=" + System.currentTimeMillis();
            }

            writer.printRaw("\r\n");
            writer.beginEmpty("link");
            writer.attributeRaw("type", "text/css");
            writer.attributeRaw("rel", "stylesheet");
            writer.attributeRaw("href", BaseUtil.combineResourceFilePath(href, wade, outer));
            this.renderInformalParameters(writer, cycle, new String[]{"rel", "href"});
        }

    }
}
