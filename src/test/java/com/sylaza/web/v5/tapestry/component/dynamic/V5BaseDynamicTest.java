package com.sylaza.web.v5.tapestry.component.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.valvalio.test.JettyTestBase;

public class V5BaseDynamicTest extends JettyTestBase
{
	@Test
	public void modelTreeBecomesTheTemplate() throws Exception
	{
		String body = get("/app?service=page/V5BaseDynamic").body;
		// ${attr=k} with no value writes nothing; ognl:userName is read as ognl:page.userName
		assertTrue(body, body.contains("\t<div class=\"form\">\n\t\t<label >Name</label>Ann"));
		assertTrue(body, body.contains("<label title=\"Code tip\">Code</label>C1\t</div>"));
	}

	@Test
	public void templateIsReadOnceAndJoined()
	{
		String html = ECLTemplate.getTemplate(V5BaseModel.FIELD);
		assertEquals("<label ${title=tip}>${label}</label><span jwcid=\"@Insert\" value=\"${ value }\"/>", html);
		assertSame(html, ECLTemplate.getTemplate(V5BaseModel.FIELD));
	}
}
