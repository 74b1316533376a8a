package com.lantato.tvc.core.xml.ajax.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.FakeHttp;
import com.lantato.tvc.core.db.ContextUtils;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.util.junit.InitScript;
import com.lantato.tvc.core.util.junit.TVCRunner;
import com.lantato.tvc.core.util.junit.TidyScript;
import com.lantato.tvc.struts.action.ActionMapping;
import com.lantato.tvc.struts.action.ActionServlet;

import java.lang.reflect.Proxy;

import javax.servlet.ServletContext;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Calls to the JSON engine by a logged-in user: autocomplete lists types and answers nothing for no
 * handler, a call that wants no answer still runs, and a call without service or method gets a JSON
 * error.
 */
@RunWith(TVCRunner.class)
@InitScript("ajax.mql")
@TidyScript("ajax-tidy.mql")
public class AjaxJobsTest {

	@Test
	public void autocompleteListsTypes() throws Exception {
		FakeHttp http = post("/json/autocomplete/perform", "[{\"name\":\"type\"}]");
		assertEquals(200, http.status);
		assertTrue(http.text(), http.text().contains("{\"value\":\"AJ Part\",\"label\":\"AJ Part\"}"));
		assertEquals("null", post("/json/autocomplete/perform", "[{}]").text());
	}

	@Test
	public void aCallWithoutAnswerRuns() throws Exception {
		FakeHttp http = post("/json/mql/!execMql", "[\"add person aj-carol\"]");
		assertEquals(204, http.status);
		assertEquals("aj-carol", MQLUtils.doPrivilegedMQL("list person aj-carol").trim());
	}

	@Test
	public void aCallWithoutServiceOrMethodGetsAJsonError() throws Exception {
		for (String path : new String[] {"/json", "/json/mql"}) {
			FakeHttp http = post(path, "[]");
			assertEquals(500, http.status);
			assertEquals("{\"error\":{\"type\":1,\"message\":\"No " + (path.equals("/json") ? "service" : "method")
					+ " provided\"}}", http.text());
		}
	}

	private static FakeHttp post(String path, String body) throws Exception {
		FakeHttp http = new FakeHttp();
		http.method = "POST";
		http.pathInfo = path;
		http.content = body.getBytes("UTF-8");
		http.sessionAttributes.put(AEFUtils.MATRIX_CONTEXT_KEY, ContextUtils.newContext("creator", ""));
		final ServletContext ctx = (ServletContext) Proxy.newProxyInstance(AjaxJobsTest.class.getClassLoader(),
				new Class<?>[] {ServletContext.class}, new FakeHttp());
		JSONEngine engine = new JSONEngine();
		engine.setServlet(new ActionServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			public ServletContext getServletContext() {
				return ctx;
			}
		});
		engine.executeImpl(new ActionMapping(), null, http.request(), http.response());
		return http;
	}
}
