/*
 * Exposes the servlet request, session, response and application that service code reads through
 * AjaxEngine.getAjaxContext.
 */
package com.lantato.tvc.core.xml.ajax;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

  public interface AjaxContext {
    public HttpServletRequest getRequest();
    public HttpSession getSession();
    public HttpServletResponse getResponse();
    public ServletContext getApplication();
  }
