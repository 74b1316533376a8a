/*
 * Writes the TopPanel title into the page, or nothing but the writer's finish when no panel is
 * bound to the request. When the TopPanelForm bound to the request is editable, it walks every
 * section and field of the panel's title form, writing each field's optional separator and then
 * either the field's own renderer output or a plain span of its display values. Otherwise it
 * writes panel.getTitle() in a single span.
 */
package com.lantato.tvc.core.gui.toppanel.taglib;

import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.toppanel.TopPanel;
import com.lantato.tvc.core.gui.toppanel.form.Field;
import com.lantato.tvc.core.gui.toppanel.form.Section;
import com.lantato.tvc.core.gui.toppanel.form.TopPanelForm;
import com.lantato.tvc.core.gui.toppanel.form.taglib.RenderContext;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Title renderer for the TopPanel.
 *
 */
public class TitleRenderTag extends TagSupport {

  private static final long serialVersionUID = 1L;

  @Override
  public int doStartTag() throws JspException {
    HtmlWriter writer = HtmlWriterFactory.newWriter(this.pageContext.getOut());
    HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();
    TopPanel panel = TopPanel.lookup(request);

    if (panel != null) {
      boolean editable = false;
      // Check whether or not the title is editable
      TopPanelForm current = TopPanelForm.lookup(request);
      if (current != null) {
        editable = current.isEditable();
      }

      if (editable) {
        TopPanelForm form = panel.getTitleForm();
        // One RenderContext is shared by all fields; setField must be called before each delegated
        // render so the renderer sees the right field.
        RenderContext ctx = new RenderContext(panel, form, writer, request, true);
        for (Section section : form.getSections()) {
          for (Field field : section.getFields()) {

            // Separator
            String separator = field.getColumn().getSettings().getSetting("Separator");
            // A missing Separator setting writes nothing; a present one is written before the
            // value even when the field's cell is null.
            if (separator != null) {
              writer.startElement("span");
              writer.addAttribute("class", "separator");
              writer.addText(separator);
              writer.endElement("span");
            }

            Cell cell = field.getValue();
            // A field with a null cell contributes only its separator.
            if (cell != null) {
              // Check for editability
              if (cell.isEditable()) {
                // Delegate rendering to editable field
                ctx.setField(field);
                field.getField().getFieldCellRenderer().renderFieldValues(ctx);
              } else {
                // Default rendering for non-editable values
                writer.startElement("span");
                writer.addAttribute("class", "title");

                Iterator<CellValue> values = cell.getValues();
                // Several display values are joined with no delimiter, so "A" and "B" give "AB".
                while (values.hasNext()) {
                  writer.addText(values.next().getDisplayValue());
                }

                writer.endElement("span");
              }
            }
          }
        }
      } else {
        String title = panel.getTitle();
        // A null title writes no span.
        if (title != null) {
          writer.startElement("span");
          writer.addAttribute("class", "title");
          writer.addText(title);
          writer.endElement("span");
        }
      }
    }

    writer.finish();
    return SKIP_BODY;
  }

}
