/*
 * A single handler serves every proxy that fake creates, so the request, response, session and
 * dispatcher all read and write the same public fields. Calls are matched by method name alone, so
 * overloads such as sendError with or without a message are treated alike. Tests fill params,
 * headers, cookies and content before making the request, pass request() and response() to the
 * code under test, and then read status, body, forward and the response maps.
 */
package com.lantato.tvc.core;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * One request/response exchange held in maps, for the tests of the web jobs: the request and the
 * session answer from the maps, the response records status, headers, cookies, body and the forward.
 * As a servlet context or a filter or servlet config it answers the init parameters from the
 * parameters. Other calls answer null, false, 0 or nothing.
 */
public class FakeHttp implements InvocationHandler {

	/**
	 * A LinkedHashMap keeps parameter names in the order they were added, which is the order
	 * getParameterNames and getParameterMap give them.
	 */
	public final Map<String, String[]> params = new LinkedHashMap<String, String[]>();
	public final Map<String, Object> attributes = new HashMap<String, Object>();
	public final Map<String, String> headers = new HashMap<String, String>();
	public final Map<String, String> responseHeaders = new HashMap<String, String>();
	/**
	 * Used only when the proxy is an HttpSession, so every session created from this handler
	 * shares this one map.
	 */
	public final Map<String, Object> sessionAttributes = new HashMap<String, Object>();
	public final List<Cookie> cookies = new ArrayList<Cookie>();
	public final List<Cookie> addedCookies = new ArrayList<Cookie>();
	public final ByteArrayOutputStream body = new ByteArrayOutputStream();
	/**
	 * A null pathInfo adds nothing to the request URI or URL.
	 */
	public String method = "GET", pathInfo, contentType;
	/** The path the request was forwarded to. */
	public String forward;
	/**
	 * The request body for getInputStream, getReader and getContentLength; it is empty by default,
	 * so the length is 0.
	 */
	public byte[] content = new byte[0];
	/**
	 * Changed only by setStatus, sendError and sendRedirect.
	 */
	public int status = 200;
	/** Set when the response's stream is closed, as a container commits the response then. */
	public boolean committed;
	/**
	 * Created on the first getWriter call and returned on every later one, so text() can flush it.
	 */
	private PrintWriter writer;

	/**
	 * Replaces any earlier values under the same name and returns this so calls can be chained.
	 */
	public FakeHttp param(String name, String... values) {
		params.put(name, values);
		return this;
	}

	/**
	 * Each call makes a new proxy, but all the state lives in this handler.
	 */
	public HttpServletRequest request() {
		return fake(HttpServletRequest.class);
	}

	public HttpServletResponse response() {
		return fake(HttpServletResponse.class);
	}

	/** The body written so far, as text. */
	public String text() throws IOException {
		// The OutputStreamWriter buffers characters, so text written through getWriter may not
		// have reached body until it is flushed.
		if (writer != null) {
			writer.flush();
		}
		return body.toString("UTF-8");
	}

	private <T> T fake(Class<T> type) {
		// The proxy implements only the given interface and routes every call to invoke.
		return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type}, this));
	}

	@Override
	public Object invoke(Object proxy, Method m, Object[] a) throws IOException {
		String n = m.getName();
		// Only session proxies use the session map; every other proxy uses the request attributes.
		boolean session = proxy instanceof HttpSession;
		Map<String, Object> attrs = session ? sessionAttributes : attributes;
		// Answering getInitParameter from params is what lets a config or context proxy see the
		// parameters as its init parameters. Only the first value is returned, and an unknown name
		// gives null.
		if (n.equals("getParameter") || n.equals("getInitParameter")) {
			String[] v = params.get(a[0]);
			return v == null ? null : v[0];
		} else if (n.equals("getParameterValues")) {
			return params.get(a[0]);
		} else if (n.equals("getParameterNames")) {
			return Collections.enumeration(params.keySet());
		} else if (n.equals("getParameterMap")) {
			// The live map is returned, so changes made through it show up in params.
			return params;
		} else if (n.equals("getAttribute")) {
			return attrs.get(a[0]);
		} else if (n.equals("setAttribute")) {
			return attrs.put((String) a[0], a[1]);
		} else if (n.equals("removeAttribute")) {
			return attrs.remove(a[0]);
		} else if (n.equals("getAttributeNames")) {
			// The keys are copied so a caller can remove attributes while walking the enumeration.
			return Collections.enumeration(new ArrayList<String>(attrs.keySet()));
		} else if (n.equals("getRequestDispatcher")) {
			// The path is recorded when the dispatcher is fetched; calls on the dispatcher itself
			// fall through to the defaults below.
			forward = (String) a[0];
			return fake(RequestDispatcher.class);
		} else if (n.equals("getSession")) {
			// Each call returns a new proxy, but all of them share sessionAttributes and answer
			// the same id.
			return fake(HttpSession.class);
		} else if (n.equals("getHeader")) {
			return headers.get(a[0]);
		} else if (n.equals("getHeaders")) {
			String h = headers.get(a[0]);
			// A header holds only one value here, so the enumeration has at most one element.
			return Collections.enumeration(h == null ? Collections.<String>emptyList() : Collections.singletonList(h));
		} else if (n.equals("getCookies")) {
			// When there are no cookies the answer is null rather than an empty array, as the
			// servlet API does.
			return cookies.isEmpty() ? null : cookies.toArray(new Cookie[0]);
		} else if (n.equals("addCookie")) {
			return addedCookies.add((Cookie) a[0]);
		} else if (n.equals("setStatus") || n.equals("sendError")) {
			// Any message passed to sendError is dropped; only the code is kept.
			status = (Integer) a[0];
		} else if (n.equals("sendRedirect")) {
			status = 302;
			responseHeaders.put("Location", (String) a[0]);
		} else if (n.equals("setHeader") || n.equals("addHeader")) {
			// addHeader overwrites like setHeader, so only the last value of each name is kept.
			responseHeaders.put((String) a[0], (String) a[1]);
		} else if (n.equals("setContentType")) {
			// The request and the response share this field, so a type the code sets on the
			// response is also what getContentType answers.
			contentType = (String) a[0];
		} else if (n.equals("getContentType")) {
			return contentType;
		} else if (n.equals("getWriter")) {
			if (writer == null) {
				writer = new PrintWriter(new OutputStreamWriter(body, "UTF-8"));
			}
			return writer;
		} else if (n.equals("getOutputStream")) {
			// Each call makes a new stream that writes into the same body; closing it marks the
			// response committed.
			return new ServletOutputStream() {
				@Override
				public void write(int b) {
					body.write(b);
				}

				@Override
				public void close() {
					committed = true;
				}
			};
		} else if (n.equals("getInputStream")) {
			// Each call starts reading at the beginning of content.
			final ByteArrayInputStream in = new ByteArrayInputStream(content);
			return new ServletInputStream() {
				@Override
				public int read() {
					return in.read();
				}
			};
		} else if (n.equals("getReader")) {
			return new BufferedReader(new InputStreamReader(new ByteArrayInputStream(content), "UTF-8"));
		} else if (n.equals("getContentLength")) {
			return content.length;
		} else if (n.equals("getMethod")) {
			return method;
		} else if (n.equals("getPathInfo")) {
			return pathInfo;
		} else if (n.equals("getContextPath")) {
			return "/enovia";
		} else if (n.equals("getServletPath")) {
			return "/tvc-action";
		} else if (n.equals("getRequestURI")) {
			// The URI is built from the fixed context and servlet paths; for example, a pathInfo
			// of "/x" gives "/enovia/tvc-action/x".
			return "/enovia/tvc-action" + (pathInfo == null ? "" : pathInfo);
		} else if (n.equals("getRequestURL")) {
			return new StringBuffer("http://localhost:80/enovia/tvc-action" + (pathInfo == null ? "" : pathInfo));
		} else if (n.equals("getScheme")) {
			return "http";
		} else if (n.equals("getServerName")) {
			return "localhost";
		} else if (n.equals("getServerPort")) {
			return 80;
		} else if (n.equals("getLocale")) {
			return Locale.ENGLISH;
		} else if (n.equals("getLocales")) {
			return Collections.enumeration(Collections.singletonList(Locale.ENGLISH));
		} else if (n.equals("encodeURL") || n.equals("encodeRedirectURL")) {
			// URLs come back unchanged, so tests can compare them directly.
			return a[0];
		} else if (n.equals("resetBuffer")) {
			body.reset();
		} else if (n.equals("isCommitted")) {
			return committed;
		} else if (n.equals("getId")) {
			return "session-1";
		}
		// Unmatched calls get a default picked by return type; void methods get null, which the
		// proxy ignores.
		Class<?> type = m.getReturnType();
		if (type == boolean.class) {
			return false;
		} else if (type == int.class || type == long.class) {
			// The casts to Object keep the conditional from widening 0 to long. Without them an
			// int method would get a Long, and the proxy would fail to unbox it.
			return type == int.class ? (Object) 0 : (Object) 0L;
		} else if (type == Enumeration.class) {
			return Collections.enumeration(Collections.emptyList());
		}
		return null;
	}
}
