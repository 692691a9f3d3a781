package com.sylaza.web.v4.tapestry.component.dynamic;

/** Test component whose template is the classpath file /V4MiscEcl.html. */
public abstract class V4MiscEcl extends Dynamic
{
	protected String getTemplate()
	{
		return ECLTemplate.getTemplate("/V4MiscEcl.html");
	}
}
