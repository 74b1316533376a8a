/*
 * Bundles what a dialog page needs while it renders: the servlet request, response and
 * application, the HTML writer, the locale, the user-agent detector and the portal-mode flag.
 */
package com.lantato.tvc.core.gui.dialog;

import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.util.UserAgentDetector;

import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface DialogPageRenderContext
{
  HttpServletRequest getRequest();
  HttpServletResponse getResponse();
  HtmlWriter getHtmlWriter();
  ServletContext getApplication();
  Locale getLocale();
  UserAgentDetector getUserAgentDetector();
  boolean isPortalMode();
}
