package com.lantato.tvc.core.util;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.misc.TableRowIdParam;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.core.html.io.XMLWriterFactory;
import com.lantato.tvc.core.util.reflect.StaticMethodCall;
import com.lantato.tvc.log4j.Logger;

import java.io.StringWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;

public final class RequestUtils implements RequestParameters {

  private RequestUtils() {}
  
  /**
   * Creates a new env, based on the given request.
   */
  public static Environment newEnv (final HttpServletRequest p_request) {
    return new RequestBasedEnv(p_request, null, null);
  }
  
  /**
   * Creates a new env, based on the given request and response.
   */
  public static Environment newEnv (final HttpServletRequest p_request, 
                                    final HttpServletResponse p_response) {
    return new RequestBasedEnv(p_request, p_response, null);
  }

  /**
   * Creates a new env, based on the given request, response and
   * initial values.
   */
  public static Environment newEnv (final HttpServletRequest p_request, 
                                    final HttpServletResponse p_response, 
                                    final Map<? extends Object, ? extends Object> p_initValues) {
    return new RequestBasedEnv(p_request, p_response, p_initValues);
  }

  /**
   * Tries to use the objectId param, if that is empty, use the first
   * row id from a TableRowIdParam
   */
  public static String getObjectId(final HttpServletRequest request) {
    // getParameter returns the first objectId value only; an empty string is kept and does not
    // trigger the table fallback.
    String objectId = getParameter(request, "objectId");

    if (objectId == null) {
      TableRowIdParam trip = new TableRowIdParam(request);
      int rowCount = trip.getRowCount();

      if (rowCount > 0) {
        // The first row that yields a non-null object id is used; rows returning null are skipped,
        // and null is returned when every row does.
        for (int i = 0; (i < rowCount) && (objectId == null); i++) {
          objectId = trip.getObjectIdAt(i);
        }
      }
    }

    return objectId;
  }

  /**
   * Returns the object ids from the request. <br>
   * If the objectId parameter if present only objectId parameters 
   * are returned. If the objectId parameter is not present the 
   * objectId's of a TableRowIdParam are returned.
   */
  public static String[] getObjectIds(final HttpServletRequest request, 
                                      final boolean unique) {
    // The objectId parameter wins: table row ids are consulted only when no objectId value is
    // present at all.
    String[] oids = getParameterValues(request, "objectId");
    if ((oids == null) || (oids.length == 0)) {
      oids = new TableRowIdParam(request).getObjectId();
    }
    // Deduplication is skipped for null or empty arrays, so a null result stays null.
    if (unique && (oids != null) && (oids.length > 0)) {
      oids = StringUtils.getUniqueValues(oids);
    }

    return oids;
  }

  /**
   * Returns the submitted object ids from the request. <br>
   * Submitted object ids are aggregated from either a table or an objectId parameter(s).
   * In most cases the two should be mutually exclusive.<br>
   * If both are present, only the table ids are returned. 
   */
  public static String[] getSubmittedIds(final HttpServletRequest request,
                                         final boolean unique) {
    // This is the reverse precedence of getObjectIds: table row ids win, and objectId parameters
    // are used only when the table gives none.
    String[] oids = new TableRowIdParam(request).getObjectId();
    if ((oids == null) || (oids.length == 0)) {
      oids = getParameterValues(request, "objectId");
    }
    if (unique && (oids != null) && (oids.length > 0)) {
      oids = StringUtils.getUniqueValues(oids);
    }

    return oids;
  }

  /**
   * this method returns the servers url from the request. Eg : <protocol>://<machineName>:<portno>
   */
  public static String getServerURL(final HttpServletRequest request) {
    final StringBuilder buf = new StringBuilder();

    final String protocol = request.getScheme();
    buf.append(protocol);
    buf.append("://");
    buf.append(request.getServerName());
    if ((!request.isSecure() && (request.getServerPort() != 80)) || (request.isSecure() && (request.getServerPort() != 443))) {
      buf.append(":");
      buf.append(request.getServerPort());
    }

    return buf.toString();
  }

  /**
   * this method returns the contextPath from the request. Eg : <protocol>://<machineName>:<portno><context path>
   */
  public static String getContextURL(final HttpServletRequest request) {
    String url = getServerURL(request) + request.getContextPath();
    if (!url.endsWith("/")) {
      url += "/";
    }
    return url;
  }
  
  /**
   * this method returns the context relative URL by stripping of the context
   * path & server url for the specified p_path, if it is present. 
   */
  public static String getContextRelativeURL (final HttpServletRequest p_request, 
                                              final String p_path) {
    if ((p_path == null) || (p_request == null)) {
      return p_path;
    }
    final int index = p_path.indexOf(p_request.getContextPath());
    if (index == -1) {
      return p_path; 
    }
    final String s = p_path.substring(index + p_request.getContextPath().length());
    // A path equal to the context itself, such as "/app", becomes "/" rather than an empty string.
    if (s.length() == 0) {
      return "/";
    }
    return s;
  }

  /**
   * This method returns a Absolute URL.<br>
   * Eg: url = http://serverName:PortNo/waa/index.jsp<br> 
   * Where, "/waa" is the Webapp and "/index.jsp" is the sub-url.
   */
  public static String getAbsoluteURL(final HttpServletRequest p_request, 
                                      final String p_path) {
    //abort if no path, or if it is fully-qualified already
    if ((p_path == null) || p_path.startsWith("http://") || p_path.startsWith("https://")) {
      return p_path;
    }
    final StringBuilder buffer = 
      new StringBuilder(getServerURL(p_request));
    final String ctxPath = p_request.getContextPath();
    buffer.append(ctxPath); 
    // A separator is inserted only when neither side supplies one; if both supply one, a double
    // slash results. For example context "/waa" and path "index.jsp" give ".../waa/index.jsp".
    if (!ctxPath.endsWith("/") && !p_path.startsWith("/")) {
      buffer.append("/");
    }    
    buffer.append(p_path);
    return buffer.toString();
  }

  /**
   * this method returns the servletPath of the request
   */
  public static String getServletPath(final HttpServletRequest request) {
    String sp = request.getServletPath();
    if (sp != null) {
      return sp;
    }
    // Fallback when the container gives no servlet path: everything after the context path in the
    // request URI. If the context is not found, indexOf gives -1 and adding its length cuts from
    // the wrong offset.
    sp = request.getRequestURI();
    String cp = request.getContextPath();
    int i = sp.indexOf(cp);
    i += cp.length();
    return sp.substring(i);
  }
  
  /**
   * Returns the context-relative URL for the servlet folder, 
   * excluding the name of the servlet, and making sure to have 
   * at least the root "/" appended to it. 
   * This will typically end in '/'. 
   */
  public static String getServletDirectoryPath(final HttpServletRequest request) {
    return getServletDirectoryPath(request, 0);
  }
  
  /**
   * Returns the context-relative URL for the servlet folder + the provided 
   * number of recursive parent folders, 
   * excluding the name of the servlet, and making sure to have 
   * at least the root "/" appended to it. 
   * This will typically end in '/'. 
   */
  public static String getServletDirectoryPath(final HttpServletRequest request, final int p_numberOfParentDirectories) {
    // A negative number of parent directories is rejected rather than treated as zero.
    if (p_numberOfParentDirectories < 0) {
      throw new IllegalArgumentException(p_numberOfParentDirectories + " < 0");
    }
    // getServletPath above never returns null for a container that supplies a request URI, so the
    // "/" branch applies only if both are null.
    String servletDirPath = getServletPath(request);
    if(servletDirPath==null) {
      servletDirPath = "/";
    } else {
      // The servlet path is URL-decoded before slashes are located, so encoded slashes in it count
      // as separators.
      servletDirPath = URLUtils.decode(servletDirPath);
      if (!servletDirPath.startsWith("/")) {
        servletDirPath = "/" + servletDirPath; 
      }
      int index = servletDirPath.lastIndexOf('/');
      if (index!=-1) {
        // Cutting after the last slash keeps the directory with its trailing "/": "/a/b/page.jsp"
        // becomes "/a/b/".
        servletDirPath = servletDirPath.substring(0, index+1);
        if (index > 0) {
          // The path contains more than the first "/", and thus,
          // the servlet is placed in a folder below the root. Remove
          // the required number of recursive parent directories. 
          for (int i=0; i<p_numberOfParentDirectories; i++) {
            // Each pass steps up one directory. For "/a/b/" with index 4, one parent gives "/a/"
            // and a second gives "/". Asking for more parents than exist stops at "/".
            index = servletDirPath.lastIndexOf('/', index - 1);
            if (index <= 0) {
              servletDirPath = "/";
              break;
            }
            servletDirPath = servletDirPath.substring(0,index+1);
          }
        }
      }
    }

    String contextPath = request.getContextPath();
    if (contextPath==null) {
      contextPath = "";
    } else if (contextPath.length() > 0) {
      if (!contextPath.startsWith("/")) {
        contextPath = "/" + contextPath; 
      }
      // All trailing slashes are removed from the context path so that joining with
      // servletDirPath, which starts with "/", never doubles the slash. For example "app/" becomes
      // "/app" and the result is "/app/a/b/".
      while (contextPath.endsWith("/")) {
        // remove the last "/"
        contextPath = contextPath.substring(0,contextPath.length()-1);
      }
    }
    
    return contextPath+servletDirPath;
  }

  // ********************************************************
  // Utility methods related to pageContext bean handling
  // ********************************************************

  /**
   * Look up and return the specified JavaBean object, using
   * the specified parameters.  If no such bean is found, return
   * <code>null</code> instead.
   *
   * @param pageContext Page context for the relevant page
   * @param name Name of the bean to be retrieved
   * @param scope Scope to be searched (page, request, session, application)
   *  or <code>null</code> to use <code>findAttribute()</code> instead
   *
   * @exception JspException if an invalid scope name is requested
   */
  public static Object lookup(PageContext pageContext, String name, String scope) throws JspException {

    Object bean = null;

    // Look up the requested bean, and return if found
    if (scope == null) {
      // With no scope, findAttribute searches page, request, session and application in that order
      // and returns the first match.
      bean = pageContext.findAttribute(name);
    } else if ("page".equalsIgnoreCase(scope)) {
      bean = pageContext.getAttribute(name, PageContext.PAGE_SCOPE);
    } else if ("request".equalsIgnoreCase(scope)) {
      bean = pageContext.getAttribute(name, PageContext.REQUEST_SCOPE);
    } else if ("session".equalsIgnoreCase(scope)) {
      bean = pageContext.getAttribute(name, PageContext.SESSION_SCOPE);
    } else if ("application".equalsIgnoreCase(scope)) {
      bean = pageContext.getAttribute(name, PageContext.APPLICATION_SCOPE);
    } else {
      // Any scope name other than the four known ones, compared case-insensitively, is an error.
      throw new JspException();
    }
    return (bean);

  }
  
  /**
   * Save the specified JavaBean in the specified scope.
   *
   * @param pageContext Page context for the relevant page
   * @param name Name of the bean to be saved
   * @param bean Bean to be saved
   * @param scope Scope to save in (page, request, session, application)
   *  or <code>null</code> to use the page scope
   *
   * @exception JspException if an invalid scope name is requested
   */
  public static void bind(PageContext pageContext, String name, Object bean, String scope) throws JspException {
    // A null bean first removes the attribute, but execution continues to setAttribute with null,
    // whose behaviour is left to the PageContext implementation.
    if (bean == null) {
      unbind(pageContext, name, scope);
    }

    // Unlike lookup, a null scope here means page scope, not a search of all scopes.
    if ((scope == null) || "page".equalsIgnoreCase(scope)) {
      pageContext.setAttribute(name, bean, PageContext.PAGE_SCOPE);
    } else if ("request".equalsIgnoreCase(scope)) {
      pageContext.setAttribute(name, bean, PageContext.REQUEST_SCOPE);
    } else if ("session".equalsIgnoreCase(scope)) {
      pageContext.setAttribute(name, bean, PageContext.SESSION_SCOPE);
    } else if ("application".equalsIgnoreCase(scope)) {
      pageContext.setAttribute(name, bean, PageContext.APPLICATION_SCOPE);
    } else {
      throw new JspException();
    }
  }

  /**
     * Remove the specified JavaBean in the specified scope.
     *
     * @param pageContext Page context for the relevant page
     * @param name Name of the bean to be removed
     * @param scope Scope to remove from (page, request, session, application)
     *  or <code>null</code> to use the page scope
     *
     * @throws JspException if an invalid scope name is requested
     */
    public static void unbind(PageContext pageContext, String name, String scope) throws JspException {
          // A null scope removes from page scope only, matching bind.
          if ((scope == null) || "page".equalsIgnoreCase(scope)) {
            pageContext.removeAttribute(name, PageContext.PAGE_SCOPE);
          } else if ("request".equalsIgnoreCase(scope)) {
            pageContext.removeAttribute(name, PageContext.REQUEST_SCOPE);
          } else if ("session".equalsIgnoreCase(scope)) {
            pageContext.removeAttribute(name, PageContext.SESSION_SCOPE);
          } else if ("application".equalsIgnoreCase(scope)) {
            pageContext.removeAttribute(name, PageContext.APPLICATION_SCOPE);
          } else {
            throw new JspException();
          }
    }

  /**
   * Construct and return the query string for this request.
   *
   * @param request the request
   */
  public static String getRequestParametersAsQueryString(HttpServletRequest request) {

    Vector<String> parameters = new Vector<String>();
    // Parameter names fall back to the multipart request when the plain request has none, so
    // upload forms are also covered.
    Enumeration<String> e = getParameterNames(request);
    while (e.hasMoreElements()) {
      String key = (String)e.nextElement();
      String values[] = getParameterValues(request, key);
      // Each value of a multi-valued parameter becomes its own "key=value" pair. Values are
      // URL-encoded but keys are not, so "a b" as a key appears raw.
      for (String element : values) {
        String v = URLUtils.encode(element);
        parameters.addElement(key + "=" + v);
      }
    }

    String[] s = (String [])parameters.toArray(new String[0]);
    // With no parameters the pairs array is empty and the result is whatever StringUtils.concat
    // gives for an empty array.
    String parameterString = StringUtils.concat(s, "&");

    return (parameterString);

  }

  /**
   * Returns a short description of this HTTP servlet request. 
   */
  public static String details (final HttpServletRequest request) {
    return details(request, true, true, true, true, true);
  }

  /**
   * Returns a short description of this HTTP servlet request,
   * optionally including HTTP headers, cookies, request parameters,
   * request attributes and session attributes.
   */
  public static String details (final HttpServletRequest request, 
                                final boolean includeHeaders, 
                                final boolean includeCookies,
                                final boolean includeParameters,
                                final boolean includeRequestAttributes,
                                final boolean includeSessionAttributes) {
    
    StringWriter s = new StringWriter();
    XMLWriter w = XMLWriterFactory.newWriter(s);
    w.startElement("request-details");
    // Access to request.getXXX() data.
    w.startElement("protocol").addText(request.getProtocol()).endElement();
    w.startElement("scheme").addText(request.getScheme()).endElement();
    w.startElement("server-name").addText(request.getServerName()).endElement();
    w.startElement("server-port").addText(Integer.toString(request.getServerPort())).endElement();
    w.startElement("remote-address").addText(request.getRemoteAddr()).endElement();
    w.startElement("remote-host").addText(request.getRemoteHost()).endElement();

    w.startElement("character-encoding").addText(request.getCharacterEncoding()).endElement();
    w.startElement("content-length").addText(Long.toString(request.getContentLength())).endElement();
    w.startElement("content-type").addText(request.getContentType()).endElement();
    // getLocale on a servlet request falls back to the server default, so this is not null for a
    // standard container.
    w.startElement("locale").addText(request.getLocale().toString()).endElement();
    // Written as literal text so the element holds "true" or "false" rather than relying on the
    // writer's conversion.
    w.startElement("is-secure").addText((request.isSecure()) ? "true" : "false").endElement();
    w.startElement("auth-type").addText(request.getAuthType()).endElement();
    w.startElement("method").addText(request.getMethod()).endElement();
    w.startElement("remote-user").addText(request.getRemoteUser()).endElement();
    w.startElement("request-URI").addText(request.getRequestURI()).endElement();
    w.startElement("context-path").addText(request.getContextPath()).endElement();
    w.startElement("servlet-path").addText(request.getServletPath()).endElement();
    w.startElement("path-info").addText(request.getPathInfo()).endElement();
    w.startElement("path-translated").addText(request.getPathTranslated()).endElement();
    w.startElement("query-string").addText(request.getQueryString()).endElement();

    //
    // Add request parameters
    //
    if (includeParameters) {
      Enumeration<?> e = getParameterNames(request);
      w.startElement("request-parameters");
      while (e.hasMoreElements()) {
        String key = (String)e.nextElement();
        String[] values = getParameterValues(request, key);
        w.startElement("parameter").addAttribute("name", key);
        for (String value : values) {
          w.startElement("value").addText(value).endElement();
        }
        w.endElement();
      }
      w.endElement();
    }

    //
    // Add session attributes
    //
    if (includeSessionAttributes) {
      w.startElement("session-attributes");
      // getSession(false) avoids creating a session just to describe the request; with no session
      // the element stays empty.
      HttpSession session = request.getSession(false);
      if (session != null) {
        // The session is locked while its attribute names are walked, so other requests that also
        // lock the session cannot add or remove attributes mid-iteration.
        synchronized (session) {
          Enumeration<?> e = session.getAttributeNames();
          while (e.hasMoreElements()) {
            String key = (String) e.nextElement();
            Object value = session.getAttribute(key);
            w.startElement("attribute");
            w.addAttribute("name",key);
            // Attribute values are dereferenced for their class name, so a null attribute value
            // would throw here.
            w.addAttribute("type", value.getClass().getName());
            // The password attribute is masked; every other session attribute is written with its
            // toString text.
            if(!"ematrix.password".equals(key)) {
              w.addText(value.toString());
            } else {
              w.addText("********");
            }
            w.endElement();
          }
        }
      }
      w.endElement();
    }

    //
    // Add request attributes
    //
    if (includeRequestAttributes) {
      w.startElement("request-attributes");
      Enumeration<?> e = request.getAttributeNames();
      while (e.hasMoreElements()) {
        String key = (String)e.nextElement();
        Object value = request.getAttribute(key);
        w.startElement("attribute");
        w.addAttribute("name",key);
        // As with session attributes, a null request attribute value would throw on getClass.
        w.addAttribute("type", value.getClass().getName());
        w.addText(value.toString());
        w.endElement();
      }
      w.endElement();
    }
    
    //
    // Add request headers
    //
    if (includeHeaders) {
      w.startElement("request-headers");
      Enumeration<?> e = request.getHeaderNames();
      while (e.hasMoreElements()) {
        String key = (String)e.nextElement();
        String value = request.getHeader(key);
        w.startElement("header").addAttribute("name", key).addText(value).endElement();
      }
      w.endElement();
    }

    //
    // Add request cookies
    //
    if (includeCookies) {
      Cookie c[] = request.getCookies();
      w.startElement("cookies");
      if (c != null) {
        for (Cookie element : c) {
          w.startElement("cookie").addAttribute("name", element.getName());
          w.addText(element.getValue());
          w.endElement();
        }
      }
      w.endElement();
    }
    
    w.finish();
    return s.toString();
  }

  /**
   * Returns the same request facts as details, one entry per line, split on newline. Unlike
   * details it includes no session attributes and does not mask any value.
   */
  public static String[] debug (final HttpServletRequest request) {
    final StringBuilder sb = new StringBuilder("=== REQUEST OBJECT DETAILS ===\n");
    //
    // Access to request.getXXX() data.
    //
    sb.append("[request.getProtocol()]          '")
      .append(request.getProtocol()).append("'\n");
    sb.append("[request.getScheme()]            '")
      .append(request.getScheme()).append("'\n");
    sb.append("[request.getServerName()]        '")
      .append(request.getServerName()).append("'\n");
    sb.append("[request.getServerPort()]        '")
      .append(request.getServerPort()).append("'\n");
    sb.append("[request.getRemoteAddr()]        '")
      .append(request.getRemoteAddr()).append("'\n");
    sb.append("[request.getRemoteHost()]        '")
      .append(request.getRemoteHost()).append("'\n");
    sb.append("[request.getCharacterEncoding()] '")
      .append(request.getCharacterEncoding()).append("'\n");
    sb.append("[request.getContentLength()]     '")
      .append(request.getContentLength()).append("'\n");
    sb.append("[request.getContentType()]       '")
      .append(request.getContentType()).append("'\n");
    sb.append("[request.getLocale()]            '")
      .append(request.getLocale()).append("'\n");
    sb.append("[request.isSecure()]             '")
      .append(request.isSecure()).append("'\n");
    sb.append("[request.getAuthType()]          '")
      .append(request.getAuthType()).append("'\n");
    sb.append("[request.getMethod()]            '")
      .append(request.getMethod()).append("'\n");
    sb.append("[request.getRemoteUser()]        '")
      .append(request.getRemoteUser()).append("'\n");
    sb.append("[request.getRequestURI()]        '")
      .append(request.getRequestURI()).append("'\n");
    sb.append("[request.getContextPath()]       '")
      .append(request.getContextPath()).append("'\n");
    sb.append("[request.getServletPath()]       '")
      .append(request.getServletPath()).append("'\n");
    sb.append("[request.getPathInfo()]          '")
      .append(request.getPathInfo()).append("'\n");
    sb.append("[request.getPathTranslated()]    '")
      .append(request.getPathTranslated()).append("'\n");
    sb.append("[request.getQueryString()]       '")
      .append(request.getQueryString()).append("'\n");


    //
    // Add request parameters
    //
    Enumeration<?> e = getParameterNames(request);
    while (e.hasMoreElements()) {
      String key = (String)e.nextElement();
      String[] values = getParameterValues(request, key);
      sb.append("[request.getParameterValues(\"").append(key).append("\")] '");
      for (int i=0;i<values.length;i++) {
        sb.append(values[i]);
        // Multiple values are joined with "," and no separator follows the last, so ["a","b"]
        // prints 'a,b'.
        if((i+1)<values.length) {
          sb.append(",");
        }
      }
      sb.append("'\n");
    }

    //
    // Add request attributes
    //
    e = request.getAttributeNames();
    while (e.hasMoreElements()) {
      String key = (String)e.nextElement();
      Object value = request.getAttribute(key);
      sb.append("[request.getAttribute(\"").append(key)
        .append("\")] '").append(value).append("' (")
        .append(value.getClass().getName()).append(")\n");
    }

    //
    // Add request headers
    //
    e = request.getHeaderNames();
    while (e.hasMoreElements()) {
      String key = (String)e.nextElement();
      String value = request.getHeader(key);
      sb.append("[request.getHeaderNames(\"").append(key).append("\")] '").append(value).append("'\n");
    }

    //
    // Add request cookies
    //
    Cookie c[] = request.getCookies();
    if (c != null) {
      for (Cookie element : c) {
        sb.append("[request.getCookies(\"").append(element.getName()).append("\")] '").append(element.getValue()).append("'\n");
      }
    }

    // Values that themselves contain newlines are split across several array entries.
    return StringUtils.split(sb.toString(),"\n");
  }

  /**
   * Returns an enumeration of all the request parameters in this
   * request. If the request itself has none, the parameter names of the
   * multipart request stored as request attribute are returned.
   */
  public static Enumeration<String> getParameterNames (final HttpServletRequest request) {
    
    Enumeration<String> names = request.getParameterNames();
    
    // The multipart request is consulted only when the plain request has no parameters at all; the
    // two sets are never merged.
    if ((names == null) || (!names.hasMoreElements())) {
      // Get multipart class.
      Object o = request.getAttribute("com.lantato.tvc.struts.action.mapping.multipartclass");
      // The fallback attribute is used only when it is itself a request; any other object or null
      // leaves the original, possibly empty, enumeration.
      if (o instanceof HttpServletRequest) {
          HttpServletRequest attributeRequestObject = (HttpServletRequest) o;
          names = attributeRequestObject.getParameterNames();
      }
    }

    return names;
  }
  
  /**
   * Returns a request parameter's value as provided by 
   * Servlet Request.getParameter(String p_parameterName), falling
   * back to the multipart request stored as request attribute.
   * Returns p_defaultValue if the parameter is not found.
   */
  public static String getParameter (final HttpServletRequest p_request, 
                                     final String p_parameterName,  
                                     final String p_defaultValue) {
    String value = p_request.getParameter(p_parameterName);

    // The multipart fallback is tried only when the plain request has no value; an empty string
    // from the plain request is returned as is.
    if (value == null) {
      Object o = p_request.getAttribute("com.lantato.tvc.struts.action.mapping.multipartclass");
      if (o instanceof HttpServletRequest) {
        HttpServletRequest attributeRequestObject = (HttpServletRequest) o;
        value = attributeRequestObject.getParameter(p_parameterName);
      }
      if (value == null) {
        return p_defaultValue;
      }
    }
    return value;
  }
  
  /**
   * Returns a request parameter's value as provided by 
   * Servlet Request.getParameter(String p_parameterName), falling
   * back to the multipart request stored as request attribute.
   */
  public static String getParameter (final HttpServletRequest p_request, 
                                     final String p_parameterName) {
    return RequestUtils.getParameter(p_request, p_parameterName, null);
  }
  
  /**
   * Creates a string array from a String.
   */
  public static String[] getParameterAsArray (final HttpServletRequest p_request, 
                                              final String p_attributeName, 
                                              String p_separator, 
                                              final String[] p_defaultValue) {
    final String s = RequestUtils.getParameter(p_request, p_attributeName);
    if (s == null) {
      return p_defaultValue;
    }
    // A null separator means "|", so "a|b|c" splits into three entries.
    if (p_separator == null) {
      p_separator = "|";
    }
    return StringUtils.split(s, p_separator);
  }

  /**
   * Creates a string array from a String, with a default separator of "|".
   */
  public static String[] getParameterAsArray(final HttpServletRequest p_request, 
                                             final String p_attributeName, 
                                             String p_separator) {
    return RequestUtils.getParameterAsArray(p_request, p_attributeName, p_separator, null);
  }
  
  /** 
   * Creates a string array from a String, with a default separator "|".
   */
  public static String[] getParameterAsArray(final HttpServletRequest p_request, 
                                             String p_attributeName) {
    return RequestUtils.getParameterAsArray(p_request, p_attributeName, null, null);
  }
  
  /**
   * Returns a request parameter's values as provided by 
   * Servlet Request.getParameterValues(String p_parameterName), falling
   * back to the multipart request stored as request attribute.
   * Returns p_defaultValue if the parameter is not found.
   */
  public static String[] getParameterValues (final HttpServletRequest p_request, 
                                             final String p_parameterName,
                                             final String[] p_defaultValue) {
    String[] values = p_request.getParameterValues(p_parameterName);

    // Same fallback order as getParameter: plain request first, multipart request second, then the
    // default.
    if (values == null) {
      // Get multipart class.
      final Object o = p_request.getAttribute("com.lantato.tvc.struts.action.mapping.multipartclass");
      if (o instanceof HttpServletRequest) {
        HttpServletRequest attributeRequestObject = (HttpServletRequest) o;
        values = attributeRequestObject.getParameterValues(p_parameterName);
      }
      if (values == null) {
        return p_defaultValue;
      }
    }

    return values;
  }

  /**
   * Returns a request parameter's values as provided by 
   * Servlet Request.getParameterValues(String p_parameterName), falling
   * back to the multipart request stored as request attribute.
   */
  public static String[] getParameterValues (final HttpServletRequest p_request, 
                                             final String p_parameterName) {
    return RequestUtils.getParameterValues(p_request, p_parameterName, null);
  }

  /**
   * Returns a request parameter's value as a java.lang.Integer, given a parameter's name.<br>
   * The value is trimmed before converting it into an Integer.
   * 
   */
  public static Integer getParameterAsInteger (final HttpServletRequest p_request, 
                                               final String p_parameterName,
                                               final Integer p_defaultValue) {
    final String value = RequestUtils.getParameter(p_request, p_parameterName);
    if (value == null) {
      return p_defaultValue;
    }
    try {
      // Surrounding whitespace is trimmed, so " 42 " parses as 42; anything else unparseable,
      // including values beyond the int range, yields the default.
      return Integer.valueOf(value.trim());
    }
    catch (final NumberFormatException nfe) {
      return p_defaultValue;
    }
  }
        
  public static Integer getParameterAsInteger (final HttpServletRequest p_request, 
                                               final String p_parameterName) {
    // The cast picks the Integer overload and avoids ambiguity with the int variant.
    return RequestUtils.getParameterAsInteger(p_request, p_parameterName, (Integer)null);
  }

  /**
   * Returns a request parameter's value as a primitive int, given a parameter's name.<br>
   * The value is trimmed before converting it into an int.
   * If there is no such parameter or the integer value can not be extracted from it, returns p_defaultValue.
   */
  public static int getParameterAsInteger (final HttpServletRequest p_request, 
                                           final String p_parameterName,
                                           final int p_defaultValue) {
    // Missing and malformed values both map to the primitive default, because the boxed overload
    // returns null for each.
    final Integer i = RequestUtils.getParameterAsInteger(p_request, p_parameterName);
    if (i == null) {
      return p_defaultValue;
    }
    return i.intValue();
  }

  /**
   * Returns a request parameter's value as a java.lang.Long, given a parameter's name.<br>
   * The value is trimmed before converting it into a Long.
   * 
   */
  public static Long getParameterAsLong (final HttpServletRequest p_request, 
                                         final String p_parameterName,
                                         final Long p_defaultValue) {
    final String value = RequestUtils.getParameter(p_request, p_parameterName);
    if (value == null) {
      return p_defaultValue;
    }
    try {
      // Like the integer variant: " 42 " parses, values beyond the long range fall back to the
      // default.
      return Long.valueOf(value.trim());
    }
    catch (final NumberFormatException nfe) {
      return p_defaultValue;
    }
  }
	        
  public static Long getParameterAsLong (final HttpServletRequest p_request, 
                                         final String p_parameterName) {
    return RequestUtils.getParameterAsLong(p_request, p_parameterName, (Long)null);
  }
  
  /**
   * Returns a request parameter's value as a java.lang.Double, given the 
   * parameter's name. A ',' is accepted as decimal separator.
   */
  public static Double getParameterAsDouble (final HttpServletRequest p_request, 
                                             final String p_parameterName,
                                             final Double p_defaultValue) {
    final String value = RequestUtils.getParameter(p_request, p_parameterName);
    if (value == null) {
      return p_defaultValue;
    }
    try {
      // A comma is replaced by a dot before parsing, so "3,5" gives 3.5. Only the first comma
      // matters for meaning; "1,000,5" has two dots and fails, returning the default.
      return new Double(value.trim().replace(',', '.'));
    } catch (final NumberFormatException nfe) {
      return p_defaultValue;
    }
  }
	
  /**
   * Returns a request parameter's value as a primitive float, given a parameter's name.<br>
   * Returns p_defaultValue if the parameter is missing or not a number. 
   */
  public static float getParameterAsFloat (final HttpServletRequest p_request, 
                                           final String p_parameterName, 
                                           final float p_defaultValue) {
    final String value = RequestUtils.getParameter(p_request, p_parameterName);
    if (value != null) {
      try {
        // Same comma handling as the double variant: "2,25" gives 2.25f.
        return Float.parseFloat(value.trim().replace(',', '.'));
      } catch (final NumberFormatException e) {
        return p_defaultValue;
      }
    }
    return p_defaultValue;
  }
        
  public static Double getParameterAsDouble (final HttpServletRequest p_request, 
                                             final String p_parameterName) {
    return RequestUtils.getParameterAsDouble(p_request, p_parameterName, (Double)null);
  }
 
  public static boolean getParameterAsBoolean (final HttpServletRequest p_request, 
                                               final String p_parameterName, 
                                               final boolean p_defaultValue) {
    final String value = RequestUtils.getParameter(p_request, p_parameterName);
    if (value == null) {
      return p_defaultValue;
    }
    // With a value present the default is ignored and StringUtils.isTrue decides, so an empty
    // value is not replaced by the default.
    return StringUtils.isTrue(value);
  }

  public static Boolean getParameterAsBoolean (final HttpServletRequest p_request, 
                                               final String p_parameterName, 
                                               final Boolean p_defaultValue) {
    final String value = RequestUtils.getParameter(p_request, p_parameterName);
    if (value == null) {
      return p_defaultValue;
    }
    // Boolean's String constructor is true only for "true" ignoring case; any other present value,
    // including "yes" or "1", becomes false rather than the default.
    return new Boolean(value.trim().toLowerCase());
  }

  public static Boolean getParameterAsBoolean (final HttpServletRequest p_request, 
                                               final String p_parameterName) {
    return RequestUtils.getParameterAsBoolean(p_request, p_parameterName, null);
  }

  public static Map<String, String> toMap (final HttpServletRequest p_request) {
    return RequestUtils.toMap(p_request, null);
  }

  public static Map<String, String> toMap (final HttpServletRequest p_request,
                                                  Map<String, String> m) {
    if (m == null) {
      m = new HashMap<String,String>();
    }

    final Enumeration<String> names = RequestUtils.getParameterNames(p_request);
    // Only the first value of each parameter is kept; use toValuesMap to keep all of them. Entries
    // already in the given map are overwritten for matching names.
    while (names.hasMoreElements()) {
      final String name = names.nextElement();
      final String value = RequestUtils.getParameter(p_request, name);
      if (value != null) {
        m.put(name, value);
      }
    }

    return m;
  }

  public static Map<String, String[]> toValuesMap (final HttpServletRequest p_request) {
    return RequestUtils.toValuesMap(p_request, null);
  }

  public static Map<String, String[]> toValuesMap (final HttpServletRequest p_request, 
                                                           Map<String, String[]> m) {
    if (m == null) {
      m = new HashMap<String,String[]>();
    }

    final Enumeration<String> names = RequestUtils.getParameterNames(p_request);
    while (names.hasMoreElements()) {
      final String name = names.nextElement();
      // Values come through the multipart fallback as well.
      final String[] values = RequestUtils.getParameterValues(p_request, name);
      if (values != null) {
        m.put(name, values);
      }
    }

    return m;    
  }
  

  /**
   * Environment filled from the parameters, locale and session of a
   * request, using the public methods on Framework where available.  
   */
  private static class RequestBasedEnv extends Environment {

    // ----- static fields ----- 
    
    private static final long serialVersionUID = 1L;

    /** Local logger */
    private static final Logger logger = Logger.getLogger(RequestBasedEnv.class);

    /** A list of session attributes to copy to ENV when found as strings */
    private static String sessionVariableNamesToCopy[];
    
    // cache call references..

    private static final StaticMethodCall FRAMEWORK_GET_FULL_CLIENT_SIDE_URL = 
      new StaticMethodCall("com.matrixone.servlet.Framework", "getFullClientSideURL", 
                           new Class[] { HttpServletRequest.class, 
                                         HttpServletResponse.class, 
                                         String.class });

    private static final StaticMethodCall IMAGE_REQUEST_DATA_GET_REQUEST_MAP = 
      new StaticMethodCall("com.matrixone.fcs.common.ImageRequestData", "getRequestMap", 
                           new Class[] { String.class, 
                                         String.class });

    // ----- constructors ----- 
    
    public RequestBasedEnv (final HttpServletRequest p_request, 
                            final HttpServletResponse p_response,
                            final Map<? extends Object, ? extends Object> p_initValues) {
      
      // The initial values are applied first; request parameters put afterwards overwrite any
      // initial value with the same key.
      super(p_initValues);

      // fill with initial values from the request object
      putAll(RequestUtils.toMap(p_request));
      
      // setup my own list objet
      setRequestMap(RequestUtils.getRequestMap(p_request));
      
      // setup locale info
      final Locale locale = p_request.getLocale();
      // Language and locale are set only when the request reports a locale.
      if (locale != null) {
        setLanguage(locale.getLanguage());
        setLocale(locale);
      }

      // Store session information in the env.
      final HttpSession session = p_request.getSession();
      // getSession() with no argument creates a session when none exists, so building an env
      // always leaves the request with a session.
      put("ematrix.mcsurl", session.getAttribute("ematrix.mcsurl"));
      put("timeZone", session.getAttribute("timeZone"));

      // copy the string session attributes named by the property
      // tvc.core.sessionVariableNamesForCopyingToENV to the ENV
      final String[] sessionVarNames = getSessionVarNamesToCopy();
      // Only String-valued session attributes are copied; other types and missing attributes are
      // skipped silently.
      for(String sessionVarName : sessionVarNames) {
        Object s = session.getAttribute(sessionVarName);
        if(s instanceof String) {
          put(sessionVarName, s);
        }
      }

      // add ImageData
      HashMap<String, String> imageData = createImageData(p_request, p_response);
      // The "ImageData" key is added only on success, so readers must handle its absence.
      if(imageData != null) {
        put("ImageData", imageData);
      }
            
    } // constructor
    
    // ----- static methods ----- 

    private static HashMap<String, String> createImageData(HttpServletRequest p_request, HttpServletResponse p_response) {

      // Image data needs both request and response; the single-argument newEnv passes a null
      // response, so envs built that way never carry "ImageData".
      if(p_request == null || p_response == null) {
        return null;
      }
      
      // The Framework class is reached by reflection, so this code also runs where it is absent;
      // in that case the env is built without image data.
      if (!FRAMEWORK_GET_FULL_CLIENT_SIDE_URL.available()) {
        if(RequestBasedEnv.logger.isDebugEnabled()) {
          RequestBasedEnv.logger.debug("Framework.getFullClientSideURL is not available!");
        }
        return null;
      }
      
      final String mcsURL;
      
      try {
        // The empty string is the relative path handed to getFullClientSideURL, so the result is
        // the client-side base URL.
        mcsURL = (String) FRAMEWORK_GET_FULL_CLIENT_SIDE_URL.call(p_request, p_response, "");
      }
      catch (final TVCException e) {
        if(RequestBasedEnv.logger.isDebugEnabled()) {
          RequestBasedEnv.logger.debug("Error getting URL for ImageData", e);
        }
        return null;
      }

      // The header must exist, even if it is empty!
      final String cookie = p_request.getHeader("Cookie");

      // Both the URL and the cookie header must be present and not the literal text "null";
      // otherwise no image data is produced and the env simply lacks the "ImageData" key.
      if(StringUtils.isNullOrEqualToNull(mcsURL) || StringUtils.isNullOrEqualToNull(cookie)) {
        if(RequestBasedEnv.logger.isDebugEnabled()) {
          RequestBasedEnv.logger.debug("Invalid request object [mcsURL=" + mcsURL + ", cookie=" + cookie + "]");
        }
        return null;
      }

      if (!IMAGE_REQUEST_DATA_GET_REQUEST_MAP.available()) {
        if(RequestBasedEnv.logger.isDebugEnabled()) {
          RequestBasedEnv.logger.debug("ImageRequestData.getRequestMap is not available!");
        }
        // When the ImageRequestData method cannot be reached, a two-entry map with the same URL
        // and cookie header is built instead, so callers still find "mcsURL" and "cookies".
        return getRequestMapFallback(mcsURL, cookie);
      }
      
      try {
        return (HashMap) IMAGE_REQUEST_DATA_GET_REQUEST_MAP.call(mcsURL, cookie);
      }
      catch (final TVCException e) {
        if(RequestBasedEnv.logger.isDebugEnabled()) {
          RequestBasedEnv.logger.debug("Error getting ImageData request map", e);
        }
        // A failed reflective call falls back to the same two-entry map rather than dropping the
        // image data.
        return getRequestMapFallback(mcsURL, cookie);
      }

    }
    
    private static HashMap<String, String> getRequestMapFallback(String p_mcsURL, String p_cookie) {
      final HashMap<String, String> map = new HashMap<String, String>(2);
      map.put("mcsURL", p_mcsURL);
      map.put("cookies", p_cookie);
      return map;
    }
    
  
    // ----- non-public helper methods ----- 
    
    private static String[] getSessionVarNamesToCopy () {
      // The name list is read from the system property once and then cached for the life of the
      // class; a change to the property after the first environment is built is not seen. The
      // unsynchronized first check may let two threads both enter, but the second check inside the
      // lock keeps the field from being assigned twice.
      if (RequestBasedEnv.sessionVariableNamesToCopy == null) {
        // concurrency note: race conditions acceptable
        synchronized (Environment.class) {
          if (RequestBasedEnv.sessionVariableNamesToCopy == null) {
            final String s = TVCSystem.getInstance().getProperty(
                "tvc.core.sessionVariableNamesForCopyingToENV");
            // A blank or whitespace-only property yields an empty array rather than null, so the
            // constructor loop can iterate without a null check.
            if (StringUtils.isOnlyWhitespaceOrEmpty(s)) {
              RequestBasedEnv.sessionVariableNamesToCopy = StringUtils.EMPTY_STRING_ARRAY;
            }
            else {
              // Names are split on "," without trimming here, so "a, b" asks the session for " b"
              // with a leading space.
              RequestBasedEnv.sessionVariableNamesToCopy = StringUtils.split(s, ",");
            }
          }
        }
      }
      return RequestBasedEnv.sessionVariableNamesToCopy;
    }
    
  } // RequestBasedEnv

  /**
   * Get a cookie value from a request, based on the cookie's name.
   *
   * @param   request          The HTTPRequest object from which the
   *                           search should be performed.
   * @param   cookieName       The name of the cookie to search for.
   * @return  java.lang.String The cookie's value.
   */
  public static String getCookieValue(HttpServletRequest request, String cookieName) {
    Cookie[] cookies = request.getCookies();
    if(cookies != null) {
      for(Cookie cookie : cookies) {
        // The first cookie with a matching name wins; later cookies of the same name are ignored.
        // No cookies at all gives null.
        if(CompareUtils.compare(cookie.getName(), cookieName)==0) {
          return cookie.getValue();
        }
      }
    }
    return null;
  }

  /**
   * Stow request parameters in a Java HashMap.
   *
   * @param   requestObj       A reference to the HttpServletRequest object,
   *                           typically obtained as a parameter on your JSP.
   * @return  java.util.Map    A Map containing all request parameters.
   */
  public static Map<String, String[]> getRequestMap(HttpServletRequest requestObj) {

    Map<String, String[]> ret = new HashMap<String, String[]>();

    String[] values;
    String name;
    Enumeration<String> names = RequestUtils.getParameterNames(requestObj);
    while(names.hasMoreElements()) {
      name = names.nextElement();
      // Values are read with the same multipart fallback as the names.
      values = RequestUtils.getParameterValues(requestObj, name);
      if(values != null) {
        ret.put(name, values);
      }
    }

    return ret;
    

  }  // getRequestMap


}
