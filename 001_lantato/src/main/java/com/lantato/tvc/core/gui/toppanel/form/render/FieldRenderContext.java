package com.lantato.tvc.core.gui.toppanel.form.render;

import com.lantato.tvc.core.gui.toppanel.TopPanel;
import com.lantato.tvc.core.gui.toppanel.form.Field;
import com.lantato.tvc.core.gui.toppanel.form.TopPanelForm;
import com.lantato.tvc.core.html.io.HtmlWriter;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 * This interface wraps all information about the current rendering process that are needed to correctly
 * render the field cell.
 * </p>
 */
public interface FieldRenderContext
{

    /**
     * The writer is shared by every field in one render pass.
     */
    HtmlWriter getHtmlWriter();

    /**
     * The field currently being rendered. The same context object is reused, and its field changes
     * as rendering moves from field to field.
     */
    Field getField();

    boolean isEditable();

    TopPanel getTopPanel();

    TopPanelForm getForm();
    
    HttpServletRequest getRequest();
}
