/*
 * Writes an inline script that records the request's context path and session id on
 * window.pageInfo, with each value escaped for a quoted JavaScript string.
 */
package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.util.StringUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <code>PageInfoTag</code> is a tag supposed to write current page context information  
 * to the current JspOut.
 *
 */
public class PageInfoTag extends TagSupport
{
	private static final long serialVersionUID = 1L;
	
	public PageInfoTag()
  {
    super();
  }

  public int doStartTag() throws JspException
  {
    HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
    JspWriter out = pageContext.getOut();
    
    try
    {
      out.print("<script type='text/javascript'>");
      // Reuses an existing pageInfo object, so other properties already set on it are kept.
      out.print("pageInfo=window.pageInfo||{};");
      out.print("pageInfo.contextPath=\"" + StringUtils.escapeJavaString(request.getContextPath()) + "\";");
      // getSession() creates a session if none exists, so this tag always produces a session id.
      out.print("pageInfo.sessionId=\"" + StringUtils.escapeJavaString(request.getSession().getId()) + "\";");
      out.print("</script>");
    } catch (IOException e)
    {
      throw new JspException(e);
    }
    return SKIP_BODY;
  }
}
