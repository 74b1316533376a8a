/*
 * Contract for writing the JavaScript that exposes a server-side ajax service to a page through an
 * HtmlWriter.
 */
package com.lantato.tvc.core.xml.ajax.js;

import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.xml.ajax.descriptor.ServiceDescriptor;

import java.io.IOException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

public interface JsGenerator {
	
	/**
	 * In JsGeneratorImpl, a blank renameTo falls back to the service name, and json chooses the
	 * JSON stubs over the engine stubs.
	 */
	void generate(HttpServletRequest req, ServiceDescriptor service, String renameTo, URL ajaxURL, boolean json, HtmlWriter writer) throws IOException;
	
}
