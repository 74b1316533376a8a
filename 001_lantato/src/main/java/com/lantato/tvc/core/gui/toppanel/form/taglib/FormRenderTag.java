/*
 * Lays out a form's sections in an HTML table, with each field drawn by its own FieldCellRenderer.
 * Vertical sections become side-by-side cells in the current row, each stacking its fields. A
 * horizontal section gets a cell spanning the section count, holding a nested one-row table with
 * one cell per field, and then starts a new row. One RenderContext is shared, and setField is
 * called before every renderField so the renderer sees the right field.
 */
package com.lantato.tvc.core.gui.toppanel.form.taglib;

import com.lantato.tvc.core.gui.toppanel.TopPanel;
import com.lantato.tvc.core.gui.toppanel.form.Field;
import com.lantato.tvc.core.gui.toppanel.form.Section;
import com.lantato.tvc.core.gui.toppanel.form.TopPanelForm;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * <p>
 * This is the main taglib to render a TopPanel form. It renders the sections of the form
 * and their fields through a RenderContext.
 * </p>
 */
public class FormRenderTag
        extends TagSupport
{
    private static final long serialVersionUID = 1L;

    /**
     * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
     */
    @Override
    public int doStartTag()
            throws JspException
    {
        final HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
        TopPanel panel = TopPanel.lookup( request );

        TopPanelForm form = TopPanelForm.lookup( request );
        
        HtmlWriter writer = HtmlWriterFactory.newWriter( pageContext.getOut() );
        writer.startElement( "table" );
        writer.startElement( "tbody" );
        writer.startElement( "tr" );
        RenderContext ctx = new RenderContext( panel, form, writer, request );
        // Counts only vertical sections, because horizontal ones never increment it.
        int i = 0;
        for ( Section section : form.getSections() )
        {
            // Sections whose render type is exactly "horizontal" take this branch; any other
            // value, including null, renders vertically.
            if ( "horizontal".equals( section.getRenderType() ) )
            {
                //Horizontal rendering
                writer.startElement( "td" ).addAttribute( "colspan", form.getSections().size() );
                // Nested table for the horizontal section's fields; the enclosing cell's colspan
                // is the total section count, for example 3 when the form has three sections.
                writer.startElement( "table" );
                writer.startElement( "tbody" );
                writer.startElement( "tr" );
                for ( Field field : section.getFields() )
                {
                    writer.startElement( "td" );
                    ctx.setField( field );
                    field.getField().getFieldCellRenderer().renderField( ctx );
                    writer.endElement( "td" );
                }
                writer.endElement( "tr" );
                writer.endElement( "tbody" );
                writer.endElement( "table" );
                // Closing the row here and opening a new one puts the following sections on a
                // fresh row. Example: sections V, H, V give a first row of V's cell plus H's
                // spanning cell, and a second row holding the last V.
                writer.endElement( "td" );
                writer.endElement( "tr" );
                writer.startElement( "tr" );
            }
            else
            {
                //Vertical rendering
                String className = "TopPanelDetailsField";
                // The post-increment gives the first vertical section TopPanelDetailsField and
                // every later one TopPanelDetailsField2. In the V, H, V example, the last V gets
                // TopPanelDetailsField2.
                if ( i++ > 0 )
                {
                    className = "TopPanelDetailsField2";
                }
                writer.startElement( "td" ).addAttribute( "class", className );
                // All fields of a vertical section are rendered one after another in the same
                // cell.
                for ( Field field : section.getFields() )
                {
                    ctx.setField( field );
                    field.getField().getFieldCellRenderer().renderField( ctx );
                }
                writer.endElement( "td" );
            }
        }
        // Closes the last open row; after a trailing horizontal section this is the empty row it
        // just opened.
        writer.endElement( "tr" );
        writer.endElement( "tbody" );
        writer.endElement( "table" );
        writer.finish();
        return SKIP_BODY;
    }
}
