/*
 * Captures the per-request rendering state once, at construction, either from a JSP page context
 * or from raw servlet objects, and hands it out through the context getters. Each constructor
 * without a writer wraps the page's or the response's output in a new HtmlWriter and delegates to
 * its full counterpart. The locale is the request's preferred locale, fixed when the object is
 * built. Portal mode is read from the request again on each call.
 */
package com.lantato.tvc.core.gui.dialog;

import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.UserAgentDetector;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

public class DialogPageRenderContextImpl implements DialogPageRenderContext
{
  private final HttpServletRequest request;
  private final HttpServletResponse response;
  private final ServletContext application;
  private final HtmlWriter writer;
  private final Locale locale;
  private final UserAgentDetector userAgentDetector;
  
  public DialogPageRenderContextImpl(PageContext pageContext)
  {
    this(pageContext, HtmlWriterFactory.newWriter(pageContext.getOut()));
  }
  
  public DialogPageRenderContextImpl(PageContext pageContext, HtmlWriter writer)
  {
    // The casts assume an HTTP page context; a page context holding a non-HTTP request or response
    // throws ClassCastException here.
    this.request = (HttpServletRequest)pageContext.getRequest();
    this.response = (HttpServletResponse)pageContext.getResponse();
    this.application = pageContext.getServletContext();
    this.writer = writer;
    this.locale = request.getLocale();
    this.userAgentDetector = UserAgentDetector.get(pageContext);
  }
  
  public DialogPageRenderContextImpl(HttpServletRequest request, HttpServletResponse response, ServletContext application) throws IOException
  {
    // Calling response.getWriter() here claims the response's character writer before rendering
    // starts, so getOutputStream on the same response fails afterwards; this call is also where
    // the IOException comes from.
    this(request, response, application, HtmlWriterFactory.newWriter(response.getWriter()));
  }
  
  public DialogPageRenderContextImpl(HttpServletRequest request, HttpServletResponse response, ServletContext application, HtmlWriter writer)
  {
    this.request = request;
    this.response = response;
    this.application = application;
    this.writer = writer;
    this.locale = request.getLocale();
    this.userAgentDetector = UserAgentDetector.get(request);
  }

  @Override
  public ServletContext getApplication()
  {
    return application;
  }

  @Override
  public HtmlWriter getHtmlWriter()
  {
    return writer;
  }

  @Override
  public HttpServletRequest getRequest()
  {
    return request;
  }

  @Override
  public HttpServletResponse getResponse()
  {
    return response;
  }

  @Override
  public Locale getLocale()
  {
    return locale;
  }

  @Override
  public UserAgentDetector getUserAgentDetector()
  {
    return userAgentDetector;
  }

  @Override
  public boolean isPortalMode()
  {
    // Yields false when the portalMode parameter is absent, and is evaluated on every call rather
    // than cached.
    return RequestUtils.getParameterAsBoolean(request, "portalMode", false);
  }
}
