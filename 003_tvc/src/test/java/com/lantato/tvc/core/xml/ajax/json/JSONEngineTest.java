package com.lantato.tvc.core.xml.ajax.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.util.junit.TVCRunner;
import com.lantato.tvc.struts.action.ActionMapping;
import com.lantato.tvc.struts.action.ActionServlet;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A JSON call posted to the engine is parsed, answered by the service method and written back as
 * JSON; a call the engine cannot answer gives an error with status 500.
 */
@RunWith(TVCRunner.class)
public class JSONEngineTest {

	@BeforeClass
	public static void bundle() {
		TVCSystem.getInstance().getMessageResources().addResourceName("com.lantato.tvc.core.xml.ajax.json.JSONEngineTest");
	}

	/** Answers the named methods with the given values, attributes from a map, others with null. */
	@SuppressWarnings("unchecked")
	private static <T> T mock(Class<T> type, final Map<String, Object> answers) {
		final Map<Object, Object> attributes = new HashMap<Object, Object>();
		return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
			public Object invoke(Object proxy, Method m, Object[] args) {
				if (m.getName().equals("setAttribute")) {
					return attributes.put(args[0], args[1]);
				} else if (m.getName().equals("getAttribute")) {
					return attributes.get(args[0]);
				} else if (m.getName().equals("setStatus")) {
					answers.put("status", args[0]);
				}
				return answers.get(m.getName());
			}
		});
	}

	private static Map<String, Object> post(String service, String method, String body) throws Exception {
		Map<String, Object> req = new HashMap<String, Object>();
		req.put("getPathInfo", "/json/" + service + "/" + method);
		req.put("getMethod", "POST");
		req.put("getReader", new BufferedReader(new StringReader(body)));
		req.put("getLocale", Locale.ENGLISH);
		req.put("getSession", mock(HttpSession.class, new HashMap<String, Object>()));
		StringWriter out = new StringWriter();
		Map<String, Object> resp = new HashMap<String, Object>();
		resp.put("getWriter", new PrintWriter(out));
		final ServletContext ctx = mock(ServletContext.class, new HashMap<String, Object>());

		JSONEngine engine = new JSONEngine();
		engine.setServlet(new ActionServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			public ServletContext getServletContext() {
				return ctx;
			}
		});
		engine.executeImpl(new ActionMapping(), null, mock(HttpServletRequest.class, req),
				mock(HttpServletResponse.class, resp));
		resp.put("body", out.toString());
		return resp;
	}

	@Test
	public void callIsAnswered() throws Exception {
		Map<String, Object> resp = post("messages", "getMessages", "[[\"tvc.test.greeting\", \"tvc.test.quote\"]]");
		assertEquals("[\"Hello\",\"Say \\\"hi\\\"\"]", resp.get("body"));
		assertEquals(null, resp.get("status"));
	}

	@Test
	public void unknownServiceAndBadJsonGiveErrors() throws Exception {
		Map<String, Object> resp = post("noSuchService", "x", "[]");
		assertEquals(500, resp.get("status"));
		assertTrue((String) resp.get("body"), ((String) resp.get("body")).startsWith("{\"error\":{\"type\":1,\"message\":"));

		resp = post("messages", "getMessage", "[\"tvc.test.greeting\"");
		assertEquals(500, resp.get("status"));
	}
}
