package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.html.io.HtmlWriter;

/**
 * Indicates a tag to be a provider of an <code>HtmlWriter</code>.
 */
public interface HtmlWriterProviderTag
{
  /**
   * Gets the <code>HtmlWriter</code> associated with tag implementing this
   * interface.
   * 
   * @return The <code>HtmlWriter</code> associated with tag implementing this
   *         interface.
   */
  public HtmlWriter getHtmlWriter();
}
