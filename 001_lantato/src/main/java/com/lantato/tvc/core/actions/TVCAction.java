/*
 * Base class for Struts actions that checks a component license when an action is built and routes
 * every request through a final execute method, which may record usage before handing control to
 * the subclass's executeImpl. Helper methods store errors in the request. The save variants
 * replace any earlier errors, while the add variants merge with the ActionErrors already held
 * under the request's error attribute. Other helpers choose a forward from request parameters, log
 * the request's parameters, and turn client tasks or TVCException message keys into ActionError
 * objects. The legacy perform methods are sealed so that they always throw.
 */
package com.lantato.tvc.core.actions;

import com.lantato.tvc.core.TVCComponent;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCLA;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.aef.AEFUnavailableException;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.Action;
import com.lantato.tvc.struts.action.ActionError;
import com.lantato.tvc.struts.action.ActionErrors;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import matrix.db.ClientTask;
import matrix.db.ClientTaskList;

/**
 * Convenient Action class for common tasks.
 *
 */
public abstract class TVCAction extends Action
{
  /**
   * Class logger; debugRequest falls back to it when given null, and findForwardOrTargetPage uses
   * it to report the resolved target page.
   */
  private static final Logger logger = Logger.getLogger(TVCAction.class);
  
  /** Used to add general information errors */
  public static final String INFORMATION_ERROR = "tvc_information";
  /** Used by #asActionErrors(ClientTaskList) */
  public static final String CLIENT_TASK_ERROR = "tvc_client_task";
  /** Used by #asActionErrors(ClientTaskList) */
  public static final String CLIENT_TASK_NOTICE_KEY = "tvc.core.error.clienttask.notice";
  /** Used by #asActionErrors(ClientTaskList) */
  public static final String CLIENT_TASK_WARNING_KEY = "tvc.core.error.clienttask.warning";
  /** Used by #asActionErrors(ClientTaskList) */
  public static final String CLIENT_TASK_ERROR_KEY = "tvc.core.error.clienttask.error";

  /**
   * Property name under which saveGlobalError and addGlobalError file their errors.
   */
  public static final String GLOBAL_ERROR_KEY = "com.lantato.tvc.struts.action.GLOBAL_ERROR";
  
  @Override
  protected void setLocale(HttpServletRequest request, Locale locale)
  {
    // A null locale is replaced by the system-wide locale, so the superclass never receives null.
    Locale l = locale;
    if (l == null)
    {
      l = TVCSystem.getInstance().getLocale();
    }
    super.setLocale(request, l);
  }
  
  /**
   * Construct a TVCAction. Ensures the license of the corresponding TVCComponent is valid.
   */
  public TVCAction()
  {
    // Classes with no matching component skip the check; an invalid license throws
    // SecurityException, so the action cannot be instantiated at all.
    TVCComponent component = TVCComponent.getComponentFor(this.getClass());
    if (component != null && !component.isLicenseValid())
    {
      throw new SecurityException("License invalid for " + component.getDisplayName());
    }
  }

  protected void saveError(HttpServletRequest request, String property, ActionError error)
  {
    // A fresh ActionErrors holding only this error is saved, so errors saved earlier in the
    // request are replaced rather than kept; use addError to keep them.
    ActionErrors errors = new ActionErrors();
    errors.add(property, error);
    saveErrors(request, errors);
  }
  
  protected void saveGlobalError(HttpServletRequest request, ActionError error)
  {
    saveError(request, GLOBAL_ERROR_KEY, error);
  }
  
  protected void saveError(HttpServletRequest request, String property, String key)
  {
    saveError(request, property, new ActionError(key));
  }
  
  protected void saveGlobalError(HttpServletRequest request, String key)
  {
    saveError(request, GLOBAL_ERROR_KEY, key);
  }
  
  protected void saveInformationError(HttpServletRequest request, String key)
  {
    saveError(request, INFORMATION_ERROR, key);
  }
  
  protected void addError(HttpServletRequest request, String property, ActionError error)
  {
    // Reuses the ActionErrors already stored under this attribute; a missing value, or one of
    // another type, starts a new empty set instead.
    Object o = request.getAttribute("com.lantato.tvc.struts.action.ERROR");
    ActionErrors errors = null;
    
    if (o instanceof ActionErrors)
    {
      errors = (ActionErrors) o;
    }
    else
    {
      errors = new ActionErrors();
    }

    errors.add(property, error);
    saveErrors(request, errors);
  }
  
  protected void addGlobalError(HttpServletRequest request, ActionError error)
  {
    addError(request, GLOBAL_ERROR_KEY, error);
  }
  
  protected void addError(HttpServletRequest request, String property, String key)
  {
    addError(request, property, new ActionError(key));
  }
  
  protected void addGlobalError(HttpServletRequest request, String key)
  {
    addError(request, GLOBAL_ERROR_KEY, key);
  }
  
  protected void addInformationError(HttpServletRequest request, String key)
  {
    addError(request, INFORMATION_ERROR, key);
  }
  
  protected ActionErrors addErrors(HttpServletRequest request, ActionErrors errors)
  {
    ActionErrors ae = errors;

    // A null argument saves nothing and returns null; otherwise the merged set is saved and
    // returned, and it may be either the argument or the set already in the request.
    if (ae != null)
    {
      Object o = request.getAttribute("com.lantato.tvc.struts.action.ERROR");

      if (o instanceof ActionErrors)
      {
        ae = copy(ae, (ActionErrors) o);
      }

      saveErrors(request, ae);
    }

    return ae;
  }

  protected ActionErrors copy(ActionErrors a, ActionErrors b)
  {
    ActionErrors ae1 = a;
    ActionErrors ae2 = b;

    // Errors are merged from the smaller set into the larger one to keep the number of adds low;
    // for example, if a holds 1 error and b holds 3, a's single error is added to b and b is
    // returned.
    if (ae2.size() > ae1.size())
    {
      ActionErrors temp = ae1;
      ae1 = ae2;
      ae2 = temp;
      temp = null;
    }

    Iterator<?> propItr = ae2.properties();
    while (propItr.hasNext())
    {
      String prop = (String) propItr.next();
      Iterator<?> errItr = ae2.get(prop);

      while (errItr.hasNext())
      {
        ActionError err = (ActionError) errItr.next();
        ae1.add(prop, err);
      }
    }

    // The smaller set is emptied, so only the returned object holds the merged errors and callers
    // should not keep using the other argument.
    ae2.clear();

    return ae1;
  }
  
  /**
   * Find a forward or targetPage request parameter. If available, the
   * parameter value is returned as a new ActionForward. If both forward
   * and targetPage are specified, targetPage takes precedence. A targetPage in the web
   * application's WEB-INF or META-INF folder is ignored.
   * @param request
   * @return A new ActionForward if request contains a targetPage request parameter or
   *         a valid forward reference, or {@code null} if none are present.
   */
  protected ActionForward findForwardOrTargetPage(HttpServletRequest request, ActionMapping mapping, String forwardName)
  {
    // targetPage is checked first; a page inside WEB-INF or META-INF is skipped and resolution
    // falls through to targetForward.
    String targetPage = RequestUtils.getParameter(request, "targetPage");
    if (targetPage != null && !isInternalPage(targetPage))
    {
      try
      {
        // Only qualifies the path; when AEF is unavailable, the raw parameter value is forwarded
        // unchanged.
        targetPage = AEFUtils.getResourceURL(targetPage);
        if (logger.isDebugEnabled())
        {
          logger.debug("Resolved forward path: " + targetPage);
        }
      }
      catch (AEFUnavailableException e)
      {
        // getResourceURL only qualifies the path, missing AEF is ignored
      }
      return new ActionForward(targetPage);
    }
    
    String targetForward = RequestUtils.getParameter(request, "targetForward");
    // Forward name that falls back to the mapping's input forward when no forward with this name
    // is defined.
    final String inputForwardName = ".input";
    
    if (targetForward != null)
    {
      ActionForward forward = mapping.findForward(targetForward);
      if (forward == null && targetForward.equals(inputForwardName))
      {
        forward = mapping.getInputForward();
      }
      
      // An unknown targetForward does not end the search; the forwardName argument is tried next.
      if (forward != null)
      {
        return forward;
      }
    }
    
    if (forwardName != null)
    {
      ActionForward forward = mapping.findForward(forwardName);
      if (forward == null && forwardName.equals(inputForwardName))
      {
        forward = mapping.getInputForward();
      }
      // Returned even when null, so callers must handle a forward name that matches nothing.
      return forward;
    }
    return null;
  }

  /**
   * Tells if a page path, decoded as the container decodes a forward's path, names a resource in
   * the web application's WEB-INF or META-INF folder, which a request may not reach.
   */
  protected static boolean isInternalPage(String page)
  {
    // The query string is cut off before decoding, so "/page.jsp?back=/WEB-INF/a" yields
    // "/PAGE.JSP" and is not internal. Upper-casing with Locale.ROOT makes the match
    // case-insensitive, so "/Web-Inf/a.jsp" becomes "/WEB-INF/A.JSP" and is internal.
    int query = page.indexOf('?');
    String path = URLUtils.decode(query == -1 ? page : page.substring(0, query)).toUpperCase(Locale.ROOT);
    return path.contains("WEB-INF") || path.contains("META-INF");
  }

  /**
   * Delegates to ActionUtils.findErrorForward
   * @see com.lantato.tvc.core.util.ActionUtils#findErrorForward(HttpServletRequest, ServletContext, ActionMapping)
   */
  protected ActionForward findErrorForward(HttpServletRequest request, ActionMapping mapping)
  {
    // Passes the servlet context of the servlet that owns this action.
    return ActionUtils.findErrorForward(request, this.getServlet().getServletContext(), mapping);
  }

  /**
   * Log debug message with all parameters in the request. If the specified
   * logger is null, the class logger will be used instead.
   * @param l
   * @param request
   */
  protected void debugRequest(Logger l, HttpServletRequest request)
  {
    if (l == null)
    {
      l = logger;
    }

    // The message is built only when debug is enabled, which avoids walking all the parameters
    // otherwise.
    if (l.isDebugEnabled())
    {
      Enumeration<String> e = RequestUtils.getParameterNames(request);
      StringBuilder s = new StringBuilder();
      s.append("Parameters in request:");

      while (e.hasMoreElements())
      {
        String name = e.nextElement();
        String[] values = RequestUtils.getParameterValues(request, name);

        // Each parameter becomes its own line, for example name "a" with values x and y appends
        // "\n\ta={x,y}".
        s.append("\n\t").append(name).append("={");
        for (int i = 0; i < values.length; i++)
        {
          if (i > 0) s.append(',');
          s.append(values[i]);
        }
        s.append('}');
      }
      l.debug(s.toString());
    }
  }

  protected ActionErrors asActionErrors(ClientTaskList ctl)
  {
    ActionErrors errors = new ActionErrors();

    for (int i = 0; i < ctl.size(); i++)
    {
      // Tasks with null data are skipped, and so are tasks whose reason is not notice, warning or
      // error; each remaining task adds one error under CLIENT_TASK_ERROR with a reason-specific
      // message key.
      ClientTask ct = (ClientTask) ctl.get(i);
      String data = ct.getTaskData();

      if (data != null)
      {
        int reason = ct.getReason();
        // Turns the two-character sequence backslash-n into a real newline, then trims, so
        // "Saved\\n" becomes "Saved".
        data = StringUtils.replace(data, "\\n", "\n").trim();

        if (reason == ClientTask.reasonNoticeMsg)
        {
          errors.add(TVCAction.CLIENT_TASK_ERROR,
              new ActionError(TVCAction.CLIENT_TASK_NOTICE_KEY, data));
        }
        else if (reason == ClientTask.reasonWarningMsg)
        {
          errors.add(TVCAction.CLIENT_TASK_ERROR,
              new ActionError(TVCAction.CLIENT_TASK_WARNING_KEY, data));
        }
        else if (reason == ClientTask.reasonErrorMsg)
        {
          errors.add(TVCAction.CLIENT_TASK_ERROR,
              new ActionError(TVCAction.CLIENT_TASK_ERROR_KEY, data));
        }
      }
    }

    return errors;
  }

  protected ActionError asActionError(TVCException e)
  {
    // Returns null when the exception carries no message key, so callers must check the result
    // before saving it.
    if (e.getMessageKey() != null)
    {
      return new ActionError(e.getMessageKey(), e.getMessageArgs());
    }
    return null;
  }

  /**
   * Subclasses put their request handling here, since execute is final and only delegates to this
   * method.
   */
  public abstract ActionForward executeImpl(
      ActionMapping mapping,
      ActionForm form,
      HttpServletRequest request,
      HttpServletResponse response) throws Exception;

  @Override
  public final ActionForward execute(
      ActionMapping mapping,
      ActionForm form,
      HttpServletRequest request,
      HttpServletResponse response)
      throws Exception
  {
    if (TVCLA.isEnabled())
    {
      // getSession(false) does not create a session, so the user is looked up from an existing
      // session only.
      TVCLA.track(this, AEFUtils.getUser(request.getSession(false)));
    }
    
    return executeImpl(mapping, form, request, response);
  }
  
  /**
   * Seal TVCActions with final perform(...) methods; execute(...) is to be used instead.
   *
   */
  public final ActionForward perform(
      ActionMapping mapping,
      ActionForm form,
      HttpServletRequest request,
      HttpServletResponse response) throws IOException, ServletException
  {
    // Always throws, and being final it cannot be overridden, which forces any caller onto
    // execute.
    throw new IllegalStateException("Use #execute(...) methods instead");
  }

  public final ActionForward perform(
      ActionMapping mapping,
      ActionForm form,
      ServletRequest request,
      ServletResponse response) throws IOException, ServletException
  {
    // Same as the HTTP overload: the generic servlet variant is also sealed and always throws.
    throw new IllegalStateException("Use #execute(...) methods instead");
  }
}
