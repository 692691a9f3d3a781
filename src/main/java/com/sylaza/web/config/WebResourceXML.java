/*
 * Reads the classpath resource web-resource.xml once, when the class is first initialized, into a
 * list of resource items held by one shared instance. Each item element needs a non-blank type and
 * either a non-blank path or non-blank text content; the path is kept when both are present. If
 * the resource is absent the list stays empty, and any parse or validation failure is logged,
 * keeping whatever items were added before the failing one.
 */
package com.sylaza.web.config;

import com.sylaza.web.lang.Lang;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * WebResource 配置
 */
public class WebResourceXML {

    private static final String WEB_RESOURCE_XML = "web-resource.xml";

    private static final Logger log = Logger.getLogger(WebResourceXML.class);

    /**
     * Must be assigned before the static block below calls load(), because static initializers run
     * in textual order.
     */
    private static WebResourceXML webResource = new WebResourceXML();

    private List<WebResourceItem> items = new ArrayList<WebResourceItem>();

    static {
        webResource.load();
    }

    private WebResourceXML() {
    }

    public static WebResourceXML getInstance() {
        return webResource;
    }

    private void load() {
        SAXBuilder builder = new SAXBuilder();

        try {
            // getResourceAsStream returns null when the resource is absent, and the null check
            // then skips loading without logging anything.
            InputStream in = WebResourceXML.class.getClassLoader()
                    .getResourceAsStream(WEB_RESOURCE_XML);
            if (in != null) {
                Document doc = builder.build(in);
                Element root = doc.getRootElement();

                loadResourceItems(root);
            }
        } catch (Exception e) {
            log.error(Lang.get("web.resource.xml.loaderror", new String[] { WEB_RESOURCE_XML }), e);
        }

    }

    @SuppressWarnings("rawtypes")
    private void loadResourceItems(Element root) throws Exception {
        String type, forVersion, path, content;

        List elements = root.getChildren("item");
        if (elements != null) {
            for (Iterator i = elements.iterator(); i.hasNext();) {
                Element element = (Element) i.next();
                type = element.getAttributeValue("type");
                forVersion = element.getAttributeValue("for");
                path = element.getAttributeValue("path");
                content = element.getValue();

                // Throwing here ends the loop, so later items are never read; with three items and
                // a blank type on the second, only the first stays in the list.
                if (type == null || "".equals(type.trim()))
                    throw new NullPointerException(Lang
                            .get("web.resoruce.xml.resource.type-check-fail"));
                if ((path == null || "".equals(path.trim()))
                        && (content == null || "".equals(content.trim()))) {
                    throw new NullPointerException(Lang
                            .get("web.resoruce.xml.resource.path-content-check-fail"));
                }

                WebResourceItem item = new WebResourceItem();
                item.setType(type);
                item.setFor(forVersion);
                if (path != null && !"".equals(path.trim())) {
                    item.setPath(path);
                } else if (content != null && !"".equals(content.trim())) {
                    item.setContent(content);
                }
                items.add(item);
            }
        }
    }

    /**
     * Returns the field itself, so every caller shares, and can change, the same list.
     */
    public List<WebResourceItem> getItems() {
        return items;
    }

}
