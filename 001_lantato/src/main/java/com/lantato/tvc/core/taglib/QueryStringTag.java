package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.util.RequestUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag used for setting the same query string as the current request. If this
 * tag is used from several pages, and several times on the same page only the
 * first tag will be used.  
 * 
 * A ServletRequest attribute used to store the query string extracted from
 * the current request (the first time this tag is used). Any usages following
 * the initial usage will simply retrieve this saved query string, making
 * the processing fast.
 */
public class QueryStringTag extends TagSupport
{
  private static final long serialVersionUID = 1L;
  private static final String QUERY_STRING_REQUEST_KEY =
    "com.lantato.tvc.core.taglib.QUERY_STING";

  public int doStartTag() throws JspException
  {
    HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
  
    // See if a previous query string exist
		String queryString = null;
		// The first use in a request caches the query string; later uses, including included
		// pages, reuse it even if parameters change.
		Object o = request.getAttribute(QUERY_STRING_REQUEST_KEY);
		if ( o instanceof String )
			queryString = (String)o;
		
    // No previous query string, then generate the current query string
    // and save it in the request
		if ( queryString == null )
		{
			queryString = RequestUtils.getRequestParametersAsQueryString(request);
			request.setAttribute(QUERY_STRING_REQUEST_KEY, queryString);
		}


    // Finally write the query string to the current tagged content
    JspWriter out = pageContext.getOut();
    try
    {
      // Written unescaped as returned by RequestUtils.
      out.write(queryString);
    } 
    catch ( IOException ioe )
    {
      throw new JspException("error writing querystring tag");
    }
    
    // Done
    return SKIP_BODY;
  }
}
