/*
 * Runs XMLEchoAction on fake POST requests that carry XML. A well-formed body is echoed back with
 * an XML declaration. A body whose b element is never closed makes the action throw. The echo
 * helper gives the action a servlet with a proxy servlet context and returns the exchange, so the
 * caller can read the text.
 */
package com.lantato.tvc.core.xml.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.lantato.tvc.core.FakeHttp;
import com.lantato.tvc.core.util.junit.TVCRunner;
import com.lantato.tvc.core.xml.http.sample.XMLEchoAction;
import com.lantato.tvc.struts.action.ActionMapping;
import com.lantato.tvc.struts.action.ActionServlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;

import javax.servlet.ServletContext;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * An XML action whose answer cannot be written fails with the reason, not with a second send on
 * the spent request.
 */
@RunWith(TVCRunner.class)
public class XMLActionTest {

	@Test
	public void aFailedTransformKeepsItsReason() throws Exception {
		assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><a><b/></a>", echo("<a><b/></a>").text());
		try {
			// The b element is closed by the end tag of a, so parsing fails; the IOException's own
			// message is generic, and the parser's message turns up only in the printed trace of
			// its causes.
			echo("<a><b></a>");
			fail();
		} catch (IOException e) {
			assertEquals("failed to transform", e.getMessage());
			StringWriter trace = new StringWriter();
			e.printStackTrace(new PrintWriter(trace));
			assertEquals(true, trace.toString().contains("must be terminated by the matching end-tag"));
		}
	}

	private static FakeHttp echo(String xml) throws Exception {
		FakeHttp http = new FakeHttp();
		http.method = "POST";
		http.content = xml.getBytes("UTF-8");
		// The content type is set both as a header and as the request's content type field, with a
		// UTF-8 charset that matches the bytes of the body.
		http.headers.put("Content-Type", "text/xml; charset=UTF-8");
		http.contentType = "text/xml; charset=UTF-8";
		final ServletContext ctx = (ServletContext) Proxy.newProxyInstance(XMLActionTest.class.getClassLoader(),
				new Class<?>[] {ServletContext.class}, new FakeHttp());
		XMLEchoAction action = new XMLEchoAction();
		action.setServlet(new ActionServlet() {
			private static final long serialVersionUID = 1L;

			@Override
			public ServletContext getServletContext() {
				return ctx;
			}
		});
		action.executeImpl(new ActionMapping(), null, http.request(), http.response());
		return http;
	}
}
