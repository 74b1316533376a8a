package com.lantato.tvc.core.gui.resource.taglib;

import com.lantato.tvc.core.html.io.HtmlWriter;

import javax.servlet.http.HttpServletRequest;

/**
 * Tag that printer resource URL:s to JavaScrpt elements
 * if the supplied criteria are matched. Most of the function
 * of this class is implemented in the abstract ResourceTag
 * class.
 */
public class JavaScriptTag extends ResourceTag {
  
  private static final long serialVersionUID = 1;

  /**
   * Writes one script element pointing at src; src may be null when the tag had no src set, since
   * the base class passes it on unchanged.
   */
  protected void createTag(HttpServletRequest request, HtmlWriter w, String src) {

    w.startElement("script");
    w.addAttribute("type", "text/javascript");
    w.addAttribute("src", src);
    w.endElement("script");
    
  }

}
