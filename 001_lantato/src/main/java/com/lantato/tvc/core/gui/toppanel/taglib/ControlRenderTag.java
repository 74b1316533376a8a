/*
 * Writes one table row per control of the request's TopPanel, each row holding a single cell whose
 * content is the control's icon, and skips the tag body. doStartTag builds the row and cell, hands
 * the icon to renderControlIcon, and calls finish on the writer once after the loop, so an empty
 * control list yields no rows.
 */
package com.lantato.tvc.core.gui.toppanel.taglib;

import com.lantato.tvc.commons.lang.StringUtils;
import com.lantato.tvc.core.gui.toppanel.Control;
import com.lantato.tvc.core.gui.toppanel.TopPanel;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Control renderer.
 * 
 */
public class ControlRenderTag extends TagSupport {
  
  private static final long serialVersionUID = 1L;
  
  @Override
  public int doStartTag() throws JspException {
    // The panel is found from the request alone, with no panel id.
    TopPanel panel = TopPanel.lookup((HttpServletRequest) this.pageContext.getRequest());
    HtmlWriter writer = HtmlWriterFactory.newWriter(pageContext.getOut());
    
    for (Control control : panel.getControls()) {
      writer.startElement("tr");
      writer.startElement("td");
      writer.addAttribute("class", "TopPanelButton TopPanelControl");
      // The cell carries the control's id so each row can be told apart in the page.
      writer.addAttribute("id", control.getId());
      
      renderControlIcon(writer, control);
      
      writer.endElement("td");
      writer.endElement("tr");
    }
    
    writer.finish();
    return SKIP_BODY;
  }
  
  private void renderControlIcon(HtmlWriter writer, Control control) {
    String cssClasses = "TopPanelButton TopPanelControl";
    String elementName;
    // An icon class takes precedence over an image: an "i" element gets the icon class appended to
    // the shared classes, so "x" gives "TopPanelButton TopPanelControl x"; otherwise an "img" is
    // written with the icon as its src.
    if (StringUtils.isNotBlank(control.getIconClass())) {
      elementName = "i";
      cssClasses += " " + control.getIconClass();
      writer.startElement(elementName);
    } else {
      // Image
      elementName = "img";
      writer.startElement(elementName);
      writer.addAttribute("src", control.getIcon());
    }
    
    // The class and optional title attributes are added after either start element, so both
    // branches share them; a null label writes no title.
    writer.addAttribute("class", cssClasses);
    String title = control.getLabel();
    if (title != null) {
      writer.addAttribute("title", title);
    }
    writer.endElement(elementName);
  }
  
}
