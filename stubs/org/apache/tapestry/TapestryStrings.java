// Stand-in for the message bundle of the customised Tapestry 3.0.x build (which cannot be had).
// ResourceBundle.getBundle prefers this class to the stock TapestryStrings.properties; it serves the
// stock strings plus the project's component messages from /com/valvalio/web/TapestryStrings.properties.
package org.apache.tapestry;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

public class TapestryStrings extends ResourceBundle
{
    private final Properties strings = new Properties();

    public TapestryStrings()
    {
        load("/org/apache/tapestry/TapestryStrings.properties");
        load("/com/valvalio/web/TapestryStrings.properties");
    }

    private void load(String name)
    {
        InputStream in = TapestryStrings.class.getResourceAsStream(name);
        if (in == null) return;
        try
        {
            strings.load(new InputStreamReader(in, "UTF-8"));
            in.close();
        }
        catch (IOException e)
        {
            throw new IllegalStateException("can not read " + name, e);
        }
    }

    protected Object handleGetObject(String key)
    {
        return strings.getProperty(key);
    }

    public Enumeration<String> getKeys()
    {
        return Collections.enumeration(strings.stringPropertyNames());
    }
}
