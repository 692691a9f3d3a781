/*
 * Tests the dynamic model rendering: the V5BaseDynamic page built from V5BaseModel, the
 * ECLTemplate cache, and ModelRender.renderModel under concurrent use. The last test starts eight
 * threads, each rendering 20000 models under new names. Each thread puts any failure into a
 * synchronized list, because an assertion error thrown inside a thread would not fail the test by
 * itself.
 */
package com.sylaza.web.v5.tapestry.component.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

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
		// assertSame, not assertEquals: the second lookup must return the very same String object,
		// which shows the template is cached after the first read.
		assertSame(html, ECLTemplate.getTemplate(V5BaseModel.FIELD));
	}

	@Test(timeout = 30000)
	public void modelsWithNewKeysRenderAtOnce() throws Exception
	{
		final List<Throwable> errors = Collections.synchronizedList(new ArrayList<Throwable>());
		Thread[] threads = new Thread[8];
		for (int t = 0; t < threads.length; t++)
		{
			// Each thread has its own prefix, so no two of the 160000 renders share a model name.
			final String prefix = "race" + t + "_";
			threads[t] = new Thread()
			{
				public void run()
				{
					try
					{
						for (int i = 0; i < 20000; i++)
						{
							StringBuilder html = new StringBuilder("<b>${x}</b>");
							// With null data, ${x} has nothing to fill in and renders as empty.
							ModelRender.renderModel(prefix + i, html, null);
							assertEquals("<b></b>", html.toString());
						}
					}
					catch (Throwable e)
					{
						errors.add(e);
					}
				}
			};
			threads[t].start();
		}
		for (Thread thread : threads)
		{
			// join waits for every thread; the 30-second timeout ends the test if a render hangs.
			thread.join();
		}
		assertTrue(errors.toString(), errors.isEmpty());
	}
}
