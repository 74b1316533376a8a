/*
 * When the request attribute is2014xOrLater is true, emits a script that builds the navigator URL
 * and redirects to it. The URL carries isPopup=true, mode=tree and a copy of each request
 * parameter, and the script passes it to redirectToNavigator. Otherwise the tag writes nothing.
 */
package com.lantato.tvc.core.gui.toppanel.taglib;

import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.gui.resource.JavaScript;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.html.io.ScriptWriter;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.URLUtils;

import java.io.StringWriter;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class RedirectPopupTreeToNavigatorTag extends TagSupport
{
  private static final long serialVersionUID = 1L;

  @Override
  public int doStartTag() throws JspException
  {

    HtmlWriter writer = HtmlWriterFactory.newWriter(pageContext.getOut());
    HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
    // Unboxing requires the attribute to be set as a Boolean; if it is missing, this throws a
    // NullPointerException.
    boolean is2014xOrLater = (Boolean)request.getAttribute("is2014xOrLater");

    if (is2014xOrLater)
    {
      String navigatorURL = AEFUtils.getNavigatorURL();
      StringBuilder url = new StringBuilder(navigatorURL);
      Enumeration<String> paramNames = RequestUtils.getParameterNames(request);
      // The fixed parameters are appended before the copied request parameters.
      URLUtils.addParam(url, "isPopup", "true");
      URLUtils.addParam(url, "mode", "tree");
      while (paramNames.hasMoreElements())
      {
        String param = paramNames.nextElement();
        // Each parameter is copied with the single value RequestUtils.getParameter returns for it.
        URLUtils.addParam(url, param, RequestUtils.getParameter(request, param));
      }
      StringWriter script = new StringWriter();
      ScriptWriter sw = new ScriptWriter(HtmlWriterFactory.newWriter(script), true);
      // The URL is passed through a script variable, and the call then refers to it by name.
      sw.addVar("NAVIGATOR_URL", url.toString());
      sw.addCall("redirectToNavigator", "NAVIGATOR_URL");
      sw.finish();
      new JavaScript(script.toString()).include(request, writer);
    }

    return SKIP_BODY;
  }
}
