/*
 * Tells the shared response utility to turn off caching for the current response, writes nothing
 * to the page, and skips the tag body.
 */
package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.util.ResponseUtils;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.tagext.TagSupport;

public class NoCacheTag extends TagSupport
{
  /**
   * Serial version UID.
   */
  private static final long serialVersionUID = 1L;
  
  
  public int doStartTag()
  {
    HttpServletResponse response = (HttpServletResponse)pageContext.getResponse();
    ResponseUtils.turnOffCache(response);
    return SKIP_BODY;
  }

}
