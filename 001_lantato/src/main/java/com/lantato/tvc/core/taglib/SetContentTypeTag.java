/*
 * Sets the response content type to the mime type (default "text/html") plus a charset. The
 * charset comes from the system encoding, then the charSet attribute, then "UTF-8".
 */
package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.TVCSystem;

import javax.servlet.ServletResponse;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class SetContentTypeTag extends TagSupport
{
  private static final long serialVersionUID = 1L;
  private static String defaultCharacterSet;
  private static final String DEFAULT_MIME_TYPE = "text/html";
  private String mimeType;
  private String charSet;

  public int doStartTag() throws JspException
  {
    ServletResponse response = pageContext.getResponse();
    response.setContentType(getContentType());
    return javax.servlet.jsp.tagext.Tag.SKIP_BODY;
  }

  protected String getContentType()
  {
    String mimeType = getMimeType();
    if (mimeType == null)
      mimeType = DEFAULT_MIME_TYPE;
    String charSet = getCharacterSet();
    return mimeType + "; charset=" + charSet;
  }

  public String getMimeType()
  {
    return mimeType;
  }

  public void setMimeType(String contentType)
  {
    mimeType = contentType;
  }

  public String getCharSet()
  {
    return charSet;
  }

  public void setCharSet(String charSet)
  {
    this.charSet = charSet;
  }

  /**
   * The system encoding takes precedence, so charSet is used only when that encoding is
   * unavailable. With neither set, the result is "text/html; charset=UTF-8".
   */
  private String getCharacterSet()
  {
    String charSet = getDefaultCharacterSet();
    if (charSet != null)
      return charSet;
    charSet = getCharSet();
    if (charSet != null)
      return charSet;
    else
      return "UTF-8";
  }

  private String getDefaultCharacterSet()
  {
    // The encoding is read once and cached statically. While the system is uninitialized, the
    // value stays null and is checked again on each call.
    if ((defaultCharacterSet == null) && (TVCSystem.isInitialized()))
      synchronized (com.lantato.tvc.core.taglib.SetContentTypeTag.class)
      {
        if (defaultCharacterSet == null)
          defaultCharacterSet = TVCSystem.getInstance().getEncoding();
      }
    return defaultCharacterSet;
  }
}
