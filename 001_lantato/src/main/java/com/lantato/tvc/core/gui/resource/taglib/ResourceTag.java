package com.lantato.tvc.core.gui.resource.taglib;

import com.lantato.tvc.core.actions.GetStaticResourceAction;
import com.lantato.tvc.core.gui.resource.ResourceUtils;
import com.lantato.tvc.core.gui.theme.ThemeManager;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.UserAgentDetector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Tag that printer resource URL:s if the supplied criteria
 * are matched. This abstract class is a super class for 
 * several different tags, but this is where most of the
 * function is implemented. 
 */
public abstract class ResourceTag extends TagSupport {

  private static final long serialVersionUID = 1;

  private static final String THEME_MACRO = "${theme}";  
  
  private String src;
  private boolean msie;
  private boolean mozilla;
  private boolean cacheFriendly;
  
  public ResourceTag() {
    super();
    reset();
  }

  /**
   * @return the src
   */
  public String getSrc() {
    return src;
  }

  /**
   * @param src the src to set
   */
  public void setSrc(String src) {
    this.src = src;
  }

  /**
   * @return the msie
   */
  public boolean isMsie() {
    return msie;
  }

  /**
   * @param msie the msie to set
   */
  public void setMsie(boolean msie) {
    this.msie = msie;
  }

  /**
   * @return the mozilla
   */
  public boolean isMozilla() {
    return mozilla;
  }

  /**
   * @param mozilla the mozilla to set
   */
  public void setMozilla(boolean mozilla) {
    this.mozilla = mozilla;
  }

  /**
   * @return the cacheFriendly
   */
  public boolean isCacheFriendly() {
    return cacheFriendly;
  }

  /**
   * @param cacheFriendly the cacheFriendly to set
   */
  public void setCacheFriendly(boolean cacheFriendly) {
    this.cacheFriendly = cacheFriendly;
  }

  /**
   * Final so every subclass shares the browser filter, URL rewriting and reset; createTag only
   * decides what markup wraps the URL.
   */
  public final int doStartTag()
    throws JspException {
    
    boolean msie = isMsie();
    boolean mozilla = isMozilla();
    UserAgentDetector uad = UserAgentDetector.get(pageContext);

    //
    // Only output if the criteria for this request is matching those
    // specified in the tag.
    //
    if ((msie && mozilla)
        || (mozilla && uad.isMozilla())
        || (msie && uad.isMSIE())) {
    
      HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
      // An empty src is treated as missing, so createTag is still called but with null and no URL
      // rewriting.
      String src = StringUtils.nullIfEmpty(getSrc());
      
      if (src != null) {

        //
        // Dinamically replace any theme macro construct
        //
        if (src.indexOf(THEME_MACRO) != -1) {
          // Every occurrence of the theme macro is replaced by the current theme id before any URL
          // rewriting, so the cache-friendly URL already names the real theme.
          src = StringUtils.replace(src, THEME_MACRO, ThemeManager.current().getId());
        }

        //
        // Convert the URL to a "cache friendly" base media URL
        // that always will be fetched from the same location and
        // cached for later reuse.
        //
        if (isCacheFriendly()) {
          // The cache-friendly branch takes precedence; only when it is off are paths starting
          // with "/" made absolute.
          src = GetStaticResourceAction.getURL(request, src);
        }
        
        //
        // If the URL is specified to never be cache friendly but 
        // is still relative to the application path, we must modify
        // the context root.
        //
        else if (src.startsWith("/")) {
          src = RequestUtils.getAbsoluteURL(request, src);
        }

      }
      
      HtmlWriter w = HtmlWriterFactory.newWriter(pageContext.getOut());
      createTag(request, w, src);
      w.finish();
      
    }
    
    // Attributes are cleared after every use, output or not, because containers may reuse tag
    // instances and a stale src or flag would leak into the next use.
    reset();
    
    return SKIP_BODY;
    
  }
  
  protected abstract void createTag(HttpServletRequest request, HtmlWriter w, String src);
  
  /**
   * Defaults: no src, all browsers, and cache-friendliness taken from the global ResourceUtils
   * setting at the time of reset.
   */
  protected void reset() {
    src = null;
    msie = true;
    mozilla = true;
    cacheFriendly = ResourceUtils.useCacheFriendlyURLs;
  }
  
}
