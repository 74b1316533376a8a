/*
 * Drives JSONEngine directly with fake POST requests whose path info names the service and method
 * and whose body holds the JSON arguments. The post helper puts a new context for the user creator
 * in the session and gives the engine a servlet with a proxy servlet context. It then runs
 * executeImpl and returns the fake exchange, so each test can read the status and body. A message
 * bundle named after this class supplies the texts asked for.
 */
package com.lantato.tvc.core.xml.ajax.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.FakeHttp;
import com.lantato.tvc.core.TVCSystem;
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

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * JSON calls posted to the engine by a logged-in user are answered by the service method and
 * written back as JSON (messages, autocomplete, which answers nothing for no handler); a call that
 * wants no answer still runs; a call the engine cannot answer gets a JSON error with status 500.
 */
@RunWith(TVCRunner.class)
@InitScript("ajax.mql")
@TidyScript("ajax-tidy.mql")
public class JSONEngineTest {

	@BeforeClass
	public static void bundle() {
		// The bundle is added once before any test, so the keys asked for in callsAreAnswered
		// resolve to texts.
		TVCSystem.getInstance().getMessageResources().addResourceName("com.lantato.tvc.core.xml.ajax.json.JSONEngineTest");
	}

	@Test
	public void callsAreAnswered() throws Exception {
		FakeHttp http = post("/json/messages/getMessages", "[[\"tvc.test.greeting\", \"tvc.test.quote\"]]");
		assertEquals(200, http.status);
		// The argument list holds one array of two keys; the answer lists their texts in that
		// order, with the quotes in the second text escaped in the JSON.
		assertEquals("[\"Hello\",\"Say \\\"hi\\\"\"]", http.text());

		assertTrue(post("/json/autocomplete/perform", "[{\"name\":\"type\"}]").text().contains("{\"value\":\"AJ Part\",\"label\":\"AJ Part\"}"));
		// An argument object without a name gets the literal null as its body.
		assertEquals("null", post("/json/autocomplete/perform", "[{}]").text());
	}

	@Test
	public void aCallWithoutAnswerRuns() throws Exception {
		// A method written with a leading ! gets status 204 here. Its effect is checked afterwards
		// by listing the new person with privileged MQL.
		FakeHttp http = post("/json/mql/!execMql", "[\"add person aj-carol\"]");
		assertEquals(204, http.status);
		assertEquals("aj-carol", MQLUtils.doPrivilegedMQL("list person aj-carol").trim());
	}

	@Test
	public void callsTheEngineCannotAnswerGetAJsonError() throws Exception {
		for (String path : new String[] {"/json", "/json/mql"}) {
			FakeHttp http = post(path, "[]");
			assertEquals(500, http.status);
			// A path with no service and one with a service but no method both get error type 1;
			// only the word service or method changes in the message.
			assertEquals("{\"error\":{\"type\":1,\"message\":\"No " + (path.equals("/json") ? "service" : "method")
					+ " provided\"}}", http.text());
		}
		FakeHttp http = post("/json/noSuchService/x", "[]");
		assertEquals(500, http.status);
		assertTrue(http.text(), http.text().startsWith("{\"error\":{\"type\":1,\"message\":"));
		// The body lacks its closing bracket, so the arguments cannot be read and the call ends
		// with status 500.
		assertEquals(500, post("/json/messages/getMessage", "[\"tvc.test.greeting\"").status);
	}

	private static FakeHttp post(String path, String body) throws Exception {
		FakeHttp http = new FakeHttp();
		http.method = "POST";
		http.pathInfo = path;
		http.content = body.getBytes("UTF-8");
		// Each post gets its own new context for creator, so calls share no session state.
		http.sessionAttributes.put(AEFUtils.MATRIX_CONTEXT_KEY, ContextUtils.newContext("creator", ""));
		// The ServletContext is a dynamic proxy whose calls go to a fresh FakeHttp acting as
		// invocation handler.
		final ServletContext ctx = (ServletContext) Proxy.newProxyInstance(JSONEngineTest.class.getClassLoader(),
				new Class<?>[] {ServletContext.class}, new FakeHttp());
		JSONEngine engine = new JSONEngine();
		// getServletContext is overridden, so the engine reaches the proxy context without a
		// servlet container setting up the servlet.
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
