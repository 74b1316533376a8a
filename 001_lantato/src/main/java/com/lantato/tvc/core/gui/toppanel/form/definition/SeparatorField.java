/*
 * A form field whose renderer writes only a non-breaking space as its label and as its value,
 * producing an empty spacer. The renderer is one shared static instance that replaces any
 * configured renderer class.
 */
package com.lantato.tvc.core.gui.toppanel.form.definition;

import com.lantato.tvc.core.gui.toppanel.form.render.DefaultFieldCellRenderer;
import com.lantato.tvc.core.gui.toppanel.form.render.FieldCellRenderer;
import com.lantato.tvc.core.gui.toppanel.form.render.FieldRenderContext;

public class SeparatorField extends BaseField {

    private static final FieldCellRenderer SEPARATOR_RENDERER = new DefaultFieldCellRenderer() {
        protected void renderFieldLabelContent(FieldRenderContext ctx) {
            ctx.getHtmlWriter().addText("&nbsp;", false);
        }
        public void renderFieldValues(FieldRenderContext ctx) {
            ctx.getHtmlWriter().addText("&nbsp;", false);
        }
    };


    /**
     * {@inheritDoc}
     */
    public FieldCellRenderer getFieldCellRenderer() {
        return SEPARATOR_RENDERER;
    }
}
