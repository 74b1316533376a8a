/*
 * Customises the generated client script for the log watcher service. For non-JSON clients the
 * Ajax URL gets a nologging marker, and JSON clients keep the URL unchanged.
 */
package com.lantato.tvc.core.services.util;

import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.xml.ajax.descriptor.ServiceDescriptor;
import com.lantato.tvc.core.xml.ajax.js.JsGeneratorImpl;

import java.io.IOException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

public class LogWatcherJsGenerator extends JsGeneratorImpl {

  @Override
  public void generate(HttpServletRequest req, ServiceDescriptor service,
      URL ajaxURL, boolean json, HtmlWriter writer) throws IOException {
    super.generate(req, service, json ? ajaxURL : append(ajaxURL, "nologging"), json, writer);
  }
}
