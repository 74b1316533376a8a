package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.util.UserAgentDetector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Writes a meta tag setting X-UA-Compatible:IE=Edge when using IE 10 or
 * earlier to avoid IE compatibility mode being enabled.
 * 
 */
public class MetaIEEdgeTag extends TagSupport
{
  private static final long serialVersionUID = 1L;
  
  public int doStartTag() throws JspException
  {
    UserAgentDetector agent = UserAgentDetector.get(pageContext);

    // IE 10 and earlier only; later versions get no meta tag.
    if(agent.isMSIE() && agent.getBrowserVersion() <= 10.0)
    {
      HtmlWriter writer = HtmlWriterFactory.newWriter(pageContext.getOut());
      // Written unescaped so the markup reaches the page as is.
      writer.addText("<meta http-equiv=\"X-UA-Compatible\" content=\"IE=Edge\"/>", false);
    }

    return SKIP_BODY;
  }

}
