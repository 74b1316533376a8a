package com.lantato.tvc.core.gui.resource.taglib;

import com.lantato.tvc.core.html.io.HtmlWriter;

import javax.servlet.http.HttpServletRequest;

/**
 * Tag that just outputs the resource URL without any
 * enclosing HTML element. Most of the function of this
 * class is implemented in the abstract ResourceTag class.
 */
public class ResourcePathTag extends ResourceTag {

  private static final long serialVersionUID = 1;

  /**
   * Writes only the resolved URL as text, so the tag can be used inside attributes or scripts; src
   * may be null when none was set.
   */
  protected void createTag(HttpServletRequest request, HtmlWriter w, String src) {
    
    w.addText(src);
    
  }
  
}
