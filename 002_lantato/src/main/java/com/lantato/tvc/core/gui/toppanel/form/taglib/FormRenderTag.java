/*
 * A JSP tag that renders a top panel form as an HTML table whose sections become cells of a single
 * outer row. A horizontal section ends that row and starts a new one. It finds the panel and form
 * in the request. If the request attribute "form" is blank, it takes the form name from the
 * request parameter, stores it as the attribute, and fetches the form from the panel instead.
 * Every field is drawn by its own cell renderer through one shared RenderContext, whose current
 * field is set before each render call.
 */
package com.lantato.tvc.core.gui.toppanel.form.taglib;

import com.lantato.tvc.core.gui.toppanel.TopPanel;
import com.lantato.tvc.core.gui.toppanel.form.Field;
import com.lantato.tvc.core.gui.toppanel.form.Section;
import com.lantato.tvc.core.gui.toppanel.form.TopPanelForm;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.util.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class FormRenderTag extends TagSupport
{
  private static final long serialVersionUID = 1L;

  @Override
  public int doStartTag() throws JspException
  {
    HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
    TopPanel panel = TopPanel.lookup(request);
    TopPanelForm form = TopPanelForm.lookup(request);
    String formName = (String)request.getAttribute("form");
    // When the attribute is already set, the form returned by TopPanelForm.lookup is used as is.
    if (StringUtils.isBlank(formName))
    {
      formName = request.getParameter("form");
      request.setAttribute("form", formName);
      form = panel.getForm(formName);
    }
    HtmlWriter writer = HtmlWriterFactory.newWriter(pageContext.getOut());
    writer.startElement("table");
    writer.startElement("tbody");
    writer.startElement("tr");

    RenderContext ctx = new RenderContext(panel, form, writer, request);
    int i = 0;
    for ( Section section : form.getSections() )
    {
      if ("horizontal".equals(section.getRenderType()))
      {
        // The colspan equals the total number of sections. The horizontal section's fields go into
        // a nested table, one cell per field.
        writer.startElement("td").addAttribute("colspan", form.getSections().size());
        writer.startElement("table");
        writer.startElement("tbody");
        writer.startElement("tr");
        for ( Field field : section.getFields() )
        {
          writer.startElement("td");
          ctx.setField(field);
          field.getField().getFieldCellRenderer().renderField(ctx);
          writer.endElement("td");
        }
        writer.endElement("tr");
        writer.endElement("tbody");
        writer.endElement("table");
        // Closes the cell and the current outer row and opens a new row, so sections after a
        // horizontal one start on a fresh row.
        writer.endElement("td");
        writer.endElement("tr");
        writer.startElement("tr");
      }
      else
      {

        // Only the first vertical section gets the TopPanelDetailsField class; later ones get
        // TopPanelDetailsField2. Because i counts only vertical sections, a leading horizontal
        // section does not use up the first class.
        String className = "TopPanelDetailsField";
        if (i++ > 0)
        {
          className = "TopPanelDetailsField2";
        }
        writer.startElement("td").addAttribute("class", className);
        for ( Field field : section.getFields() )
        {
          ctx.setField(field);
          field.getField().getFieldCellRenderer().renderField(ctx);
        }
        // All fields of a vertical section share this one cell, one after another.
        writer.endElement("td");
      }
    }
    // Closes whichever row is open: the initial row, or the row opened after the last horizontal
    // section.
    writer.endElement("tr");
    writer.endElement("tbody");
    writer.endElement("table");
    writer.finish();
    return SKIP_BODY;
  }
}
