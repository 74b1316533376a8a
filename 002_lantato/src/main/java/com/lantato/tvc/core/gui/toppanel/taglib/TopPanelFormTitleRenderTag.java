/*
 * Renders the top panel's title form from a JSP tag. It looks up the panel for the current request
 * and walks each section's fields in order. Before each field it writes an optional separator
 * span, then hands fields with a value to their cell renderer through one shared RenderContext.
 * The tag body is always skipped.
 */
package com.lantato.tvc.core.gui.toppanel.taglib;

import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.toppanel.TopPanel;
import com.lantato.tvc.core.gui.toppanel.form.Field;
import com.lantato.tvc.core.gui.toppanel.form.Section;
import com.lantato.tvc.core.gui.toppanel.form.TopPanelForm;
import com.lantato.tvc.core.gui.toppanel.form.taglib.RenderContext;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class TopPanelFormTitleRenderTag extends TagSupport {

   private static final long serialVersionUID = 1L;


   /**
    * @inheritDoc
    */
   @Override
   public int doStartTag () throws JspException {
      final HtmlWriter writer = HtmlWriterFactory.newWriter(pageContext.getOut());
      final HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
      // When no panel is found, nothing is rendered, but the writer is still finished below.
      TopPanel panel = TopPanel.lookup(request);

      if (panel != null) {
         Cell cell;
         String separator;
         TopPanelForm form = panel.getTitleForm();

         if (form == null) {
            // This early return skips writer.finish().
            return SKIP_BODY;
         }

         // One context is reused for every field; setField must run before each render so the
         // renderer sees the current field.
         RenderContext ctx = new RenderContext(panel, form, writer, request, true);

         for (Section section : form.getSections()) {
            for (Field field : section.getFields()) {
               // The separator is written even when the field's value is null.
               separator = field.getColumn().getSettings().getSetting("Separator");
               if (separator != null) {
                  writer.startElement("span");
                  writer.addAttribute("class", "separator");
                  writer.addText(separator);
                  writer.endElement("span");
               }
               cell = field.getValue();
               if (cell != null) {
                  ctx.setField(field);
                  field.getField().getFieldCellRenderer().renderFieldValues(ctx);
               }
            }
         }
      }

      writer.finish();
      return SKIP_BODY;
   }
}
