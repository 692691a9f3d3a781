package com.valvalio.web.pages;

import com.valvalio.web.BasePage;

/**
 * The main page shown after login.
 */
public abstract class Main extends BasePage
{
}
