/*
 * Serves an applet page and its JAR from a single action, and only when development mode is on and
 * the tetris property allows it; otherwise it answers 404. The last path component decides what is
 * sent: "tetris.jar" returns the archive bytes, and any other value returns the HTML page. The
 * page names the relative codebase "tetris" and the archive "tetris.jar", so the browser's request
 * for the archive comes back to this same action. The archive is read from the class resource
 * "data", Base64-decoded, and cached per action instance.
 */
package com.lantato.tvc.core.actions;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.TVCSystemProperties;
import com.lantato.tvc.core.util.Base64;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class TetrisAction extends TVCAction
{
  /**
   * Development mode is checked first; outside it the property is never read.
   */
  public static final boolean isEnabled()
  {
    TVCSystem system = TVCSystem.getInstance();
    if(system.isDevelopmentMode())
    {
      return system.getBooleanProperty("tvc.core.tetris.enabled", TVCSystemProperties.TETRIS_ENABLED_DEFAULT);
    }
    return false;
  }
   
  private static final Logger logger = Logger.getLogger(TetrisAction.class);
  private byte[] jar;
  
  /**
   * The script calls requestFocus on the applet up to ten times, 50 ms apart, each time the window
   * gains focus or a key is pressed, so keystrokes go to the applet.
   */
  private static final String HTML = new StringBuilder()
    .append("<html><head><title>...Tetris.........................................................................</title><style type=\"text/css\">\n")
    .append("body {\n")
    .append("    margin: 0px;\n")
    .append("}\n")
    .append("</style><script type=\"text/javascript\">\n")
    .append("var i = 0;\n")
    .append("function initPage() {\n")
    .append("    window.focus();\n")
    .append("}\n")
    .append("function handleFocus() {\n")
    .append("    i = 0;\n")
    .append("    focusOnApplet();\n")
    .append("}\n")
    .append("function focusOnApplet() {\n")
    .append("    document.applets[0].requestFocus();\n")
    .append("    if (++i < 10) {\n")
    .append("        window.setTimeout(focusOnApplet, 50);\n")
    .append("    }\n")
    .append("}\n")
    .append("window.onfocus=handleFocus;\n")
    .append("document.onkeydown=handleFocus;\n")
    .append("</script></head><body onload=\"initPage()\">\n")
    .append("<applet code=\"com.danielandefors.tetris.awt.TetrisApplet\"\n")
    .append("        codebase=\"tetris\" height=\"400\" width=\"200\"\n")
    .append("        archive=\"tetris.jar\"></applet>\n")
    .append("</body>\n")
    .append("</html>")
    .toString();

  /**
   * Loads the JAR at most once per instance under the instance lock; a failed load leaves jar
   * null, so the next call tries again.
   */
  private byte[] jar()
  {
    if (jar == null)
    {
      synchronized(this)
      {
        if (jar == null)
        {
          jar = readJar();
        }        
      }
    }
    return jar;
  }
  
  private byte[] readJar()
  {
    // The resource name is resolved relative to this class's package.
    InputStream is = getClass().getResourceAsStream("data");
    if(is == null)
    {
      return null;
    }
    
    int len;
    try
    {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      byte[] temp = new byte[4096];
      while ((len = is.read(temp)) != -1)
      {
        baos.write(temp, 0, len);
      }
      is.close();
      
      // The resource holds Base64 text, so the served bytes are the decoded result.
      return Base64.decodeBase64(baos.toByteArray());
    }
    catch(IOException e)
    {
      logger.error("Failed to read JAR", e);
      // A read failure gives null, which executeImpl reports as UnavailableException.
      return null;
    }
  }
  
  /**
   * For example, a path info of "/tetris/tetris.jar" yields "tetris.jar"; a request without path
   * info yields null and gets the HTML page.
   */
  private String getLastPathComponent(HttpServletRequest request)
  {
    String pathInfo = request.getPathInfo();
    if (pathInfo == null)
    {
      return null;
    }
    
    int i = pathInfo.lastIndexOf("/");
    if(i == -1)
    {
      return pathInfo;
    }
    
    return pathInfo.substring(i + 1);
  }
  
  @Override
  public ActionForward executeImpl(
      ActionMapping mapping,
      ActionForm form,
      HttpServletRequest request,
      HttpServletResponse response) throws ServletException,
      IOException
  {
    if(!isEnabled())
    {
      response.sendError(HttpServletResponse.SC_NOT_FOUND, "No tetris here...");
      return null;
    }
    
    String last = getLastPathComponent(request);
    if("tetris.jar".equals(last))
    {
      byte[] b = jar();
      if(b == null)
      {
        throw new UnavailableException("failed to load jarfile");
      }
      
      response.setContentType("application/java-archive");
      // The full array is in memory, so its exact length is known before writing.
      response.setContentLength(b.length);
      ServletOutputStream stream = response.getOutputStream();
      stream.write(b);
      stream.close();
    }
    else
    {
      response.setContentType("text/html; charset=\"UTF-8\"");
      PrintWriter writer = response.getWriter();
      writer.println(HTML);
      writer.close();
    }
    
    return null;
  }
}
