/*
 * Declares how client-side script is emitted to expose a described service's methods, given the
 * request, a base URL, a JSON-style flag and an HTML writer.
 */
package com.lantato.tvc.core.xml.ajax.js;

import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.xml.ajax.descriptor.ServiceDescriptor;

import java.io.IOException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

public interface JsGenerator {
	public void generate(HttpServletRequest req, ServiceDescriptor service, URL httpURL, boolean json, HtmlWriter writer) throws IOException;
}
