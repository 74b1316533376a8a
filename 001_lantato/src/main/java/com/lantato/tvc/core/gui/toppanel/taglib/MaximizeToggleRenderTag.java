/*
 * Writes a single table row with one icon that toggles the TopPanel between maximized and
 * minimized. The shown state comes only from the isMaximized tag attribute, not from the TopPanel:
 * true (the default) shows a collapse icon that calls minimizeTopPanel(), false shows an expand
 * icon that calls maximizeTopPanel(). Each icon gets a tooltip looked up by message key for the
 * current request, and the tag body is skipped.
 */
package com.lantato.tvc.core.gui.toppanel.taglib;

import com.lantato.tvc.core.gui.theme.render.IconRenderer;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.util.MessageUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Toggle for maximized state.
 * 
 */
public class MaximizeToggleRenderTag extends TagSupport {
  
  private static final long serialVersionUID = 1L;
  
  /**
   * Defaults to true, so when the attribute is not set the collapse icon is shown.
   */
  private boolean isMaximized = true;
  
  /**
   * @return True if the TopPanel state is maximized, else false.
   */
  public boolean isMaximized() {
    return isMaximized;
  }
  
  /**
   * Sets the maximized state
   * 
   * @param isMaximized
   */
  public void setIsMaximized(boolean isMaximized) {
    // The setter is named setIsMaximized while the getter is isMaximized(), so the two do not form
    // one JavaBeans property.
    this.isMaximized = isMaximized;
  }
  
  @Override
  public int doStartTag() throws JspException {
    HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();
    HtmlWriter writer = HtmlWriterFactory.newWriter(this.pageContext.getOut());
    
    writer.startElement("tr");
    // startElement returns the writer, which lets the class attribute be chained onto the cell.
    writer.startElement("td").addAttribute("class", "maxmin");
    
    // The branches differ only in icon name, click handler and message key; both add the
    // TopPanelButton class.
    if (isMaximized()) {
      // Maximized -> collapse
      new IconRenderer(writer, "tp-collapse")
          .addCssClass("TopPanelButton")
          .onClick("minimizeTopPanel()")
          .tooltip(MessageUtils.getMessage(request, "tvc.core.toppanel.label.minimize"))
          .render();
    } else {
      // Minimized -> expand
      new IconRenderer(writer, "tp-expand")
          .addCssClass("TopPanelButton")
          .onClick("maximizeTopPanel()")
          .tooltip(MessageUtils.getMessage(request, "tvc.core.toppanel.label.maximize"))
          .render();
    }
    
    writer.endElement("td");
    writer.endElement("tr");
    
    writer.finish();
    return SKIP_BODY;
  }
  
}
