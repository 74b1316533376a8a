/*
 * Base for service classes that need the servlet request, session, application or typed session
 * attributes; each accessor fetches the current context through AjaxEngine on every call instead
 * of storing it.
 */
package com.lantato.tvc.core.xml.ajax;

import com.lantato.tvc.core.util.SessionUtils;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public abstract class AjaxService {
  protected HttpServletRequest getRequest() {
	  return AjaxEngine.getAjaxContext().getRequest();
  }
  
  protected HttpSession getSession() {
    return AjaxEngine.getAjaxContext().getSession();
  }

  protected <T> T getSessionAttribute(String name, Class<? extends T> clazz) {
    return SessionUtils.getAttribute(getSession(), name, clazz);
  }

  protected ServletContext getApplication() {
	  return AjaxEngine.getAjaxContext().getApplication();
  }
}
