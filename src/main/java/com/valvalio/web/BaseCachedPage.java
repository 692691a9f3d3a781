/*
 * Page base type whose enableBrowserCache override always returns true.
 */
package com.valvalio.web;

public class BaseCachedPage extends BasePage
{
    @Override
    public boolean enableBrowserCache()
    {
        return true;
    }
}
