// Stand-in for the customised Tapestry 3.0.x html.BasePage that the project was written against
// (that build cannot be had). It shadows the stock class, keeps its getResponseWriter, and adds the
// page members the project calls: resources, keyed scripts and markup are queued once per render
// and written into the page right after the <body ...> start tag or right before </body>.
package org.apache.tapestry.html;

import java.io.CharArrayWriter;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.apache.tapestry.AbstractPage;
import org.apache.tapestry.IMarkupWriter;
import org.apache.tapestry.IRequestCycle;

public class BasePage extends AbstractPage
{
    /** Per-render page attributes. */
    protected Map attrs = new HashMap();

    private Set<String> resAfterBodyBegin = new LinkedHashSet<String>();
    private Set<String> resBeforeBodyEnd = new LinkedHashSet<String>();
    private Map<String, String> scriptAfterBodyBegin = new LinkedHashMap<String, String>();
    private Map<String, String> scriptBeforeBodyEnd = new LinkedHashMap<String, String>();
    private Map<String, String> htmlBeforeBodyEnd = new LinkedHashMap<String, String>();

    public IMarkupWriter getResponseWriter(OutputStream out)
    {
        return new HTMLWriter(out, getOutputEncoding());
    }

    public void addResAfterBodyBegin(String path)
    {
        resAfterBodyBegin.add(path);
    }

    public void addResAfterBodyBegin(String path, boolean frameworkRes, boolean outerRes)
    {
        addResAfterBodyBegin(path);
    }

    public void addResBeforeBodyEnd(String path)
    {
        resBeforeBodyEnd.add(path);
    }

    public void addScriptAfterBodyBegin(String key, String script)
    {
        if (!scriptAfterBodyBegin.containsKey(key)) scriptAfterBodyBegin.put(key, script);
    }

    public void addScriptBeforeBodyEnd(String key, String script)
    {
        if (!scriptBeforeBodyEnd.containsKey(key)) scriptBeforeBodyEnd.put(key, script);
    }

    public void addHtmlBeforeBodyEnd(String key, String html)
    {
        if (!htmlBeforeBodyEnd.containsKey(key)) htmlBeforeBodyEnd.put(key, html);
    }

    public void startTrace()
    {
    }

    public void stopTrace()
    {
    }

    public void setRenderFailed(boolean renderFailed)
    {
    }

    /** Renders the template into a buffer, then writes it out with the queued parts in place. */
    protected void renderComponent(IMarkupWriter writer, IRequestCycle cycle)
    {
        // Stock Tapestry 3.0 html.BasePage overrides only getResponseWriter, but this stub also
        // buffers each non-rewind render. It then splices the queued parts in after the first
        // <body ...> start tag and before the last </body>. If there is no <body, the start parts
        // go at the very beginning. If there is no </body> after that point, the end parts go at
        // the very end.
        if (cycle.isRewinding())
        {
            super.renderComponent(writer, cycle);
            return;
        }
        CharArrayWriter buffer = new CharArrayWriter();
        IMarkupWriter nested = new HTMLWriter(new PrintWriter(buffer));
        try
        {
            super.renderComponent(nested, cycle);
        }
        finally
        {
            nested.flush();
        }
        String html = buffer.toString();
        StringBuilder begin = new StringBuilder();
        for (String path : resAfterBodyBegin) appendRes(begin, path);
        for (String script : scriptAfterBodyBegin.values()) appendScript(begin, script);
        StringBuilder end = new StringBuilder();
        for (String path : resBeforeBodyEnd) appendRes(end, path);
        for (String script : scriptBeforeBodyEnd.values()) appendScript(end, script);
        for (String markup : htmlBeforeBodyEnd.values()) end.append(markup).append('\n');

        String lower = html.toLowerCase();
        int bodyStart = lower.indexOf("<body");
        int beginAt = bodyStart < 0 ? -1 : html.indexOf('>', bodyStart) + 1;
        int endAt = lower.lastIndexOf("</body>");
        if (beginAt <= 0) beginAt = 0;
        if (endAt < beginAt) endAt = html.length();
        writer.printRaw(html.substring(0, beginAt));
        writer.printRaw(begin.toString());
        writer.printRaw(html.substring(beginAt, endAt));
        writer.printRaw(end.toString());
        writer.printRaw(html.substring(endAt));
    }

    private static void appendRes(StringBuilder sb, String path)
    {
        String plain = path;
        int q = plain.indexOf('?');
        if (q >= 0) plain = plain.substring(0, q);
        if (plain.toLowerCase().endsWith(".css"))
        {
            sb.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"").append(path).append("\"/>\n");
        }
        else
        {
            sb.append("<script type=\"text/javascript\" src=\"").append(path).append("\"></script>\n");
        }
    }

    private static void appendScript(StringBuilder sb, String script)
    {
        sb.append("<script type=\"text/javascript\">\n").append(script).append("\n</script>\n");
    }

    private void clearQueues()
    {
        resAfterBodyBegin.clear();
        resBeforeBodyEnd.clear();
        scriptAfterBodyBegin.clear();
        scriptBeforeBodyEnd.clear();
        htmlBeforeBodyEnd.clear();
    }

    protected void cleanupAfterRender(IRequestCycle cycle)
    {
        super.cleanupAfterRender(cycle);
        clearQueues();
    }
}
