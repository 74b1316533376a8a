package com.lantato.tvc.core.gui.toppanel.form.taglib;

import com.lantato.tvc.core.gui.toppanel.TopPanel;
import com.lantato.tvc.core.gui.toppanel.form.Field;
import com.lantato.tvc.core.gui.toppanel.form.TopPanelForm;
import com.lantato.tvc.core.gui.toppanel.form.render.FieldRenderContext;
import com.lantato.tvc.core.html.io.HtmlWriter;

import javax.servlet.http.HttpServletRequest;

/**
 * <p>
 * Simple wrapper class for all information that is needed during rendering of a TopPanel form.
 * It is just a container around all information that is important during rendering of form elements.
 * </p>
 */
public class RenderContext
        implements FieldRenderContext
{

    /**
     * The editable flag is fixed when the context is built, so a change to the form's editable
     * state afterwards is not seen by this context.
     */
    private final boolean editable;

    private final HtmlWriter writer;
    /**
     * This is the only mutable state. It is null until setField is called and is reused across
     * fields.
     */
    private Field field;
    private final TopPanel topPanel;
    private final TopPanelForm form;
    private final HttpServletRequest request;

    /**
     * Creates a context whose editable state is taken from the form.
     * No field is set initially.
     */
    public RenderContext( TopPanel topPanel, TopPanelForm form, HtmlWriter writer, HttpServletRequest request ) {
        // The form must not be null here, because it is read to get the editable flag.
        this(topPanel, form, writer, request, form.isEditable());
    }


    public RenderContext( TopPanel topPanel, TopPanelForm form, HtmlWriter writer, HttpServletRequest request,
                          boolean editable)
    {
        super();
        this.editable = editable;
        this.writer = writer;
        this.request = request;
        this.topPanel = topPanel;
        this.form = form;
    }

    /**
     * @see com.lantato.tvc.core.gui.toppanel.form.render.FieldRenderContext#getField()
     */
    @Override
    public Field getField()
    {
        return field;
    }

    /**
     * @see com.lantato.tvc.core.gui.toppanel.form.render.FieldRenderContext#getHtmlWriter()
     */
    @Override
    public HtmlWriter getHtmlWriter()
    {
        return writer;
    }

    /**
     * @see com.lantato.tvc.core.gui.toppanel.form.render.FieldRenderContext#isEditable()
     */
    @Override
    public boolean isEditable()
    {
        return editable;
    }

    /**
     * Sets the field that is currently being rendered.
     * 
     * @param aField
     */
    public void setField( Field aField )
    {
        field = aField;
    }

    /**
     * @see com.lantato.tvc.core.gui.toppanel.form.render.FieldRenderContext#getRequest()
     */
    @Override
    public HttpServletRequest getRequest()
    {
        return request;
    }

    /**
     * @see com.lantato.tvc.core.gui.toppanel.form.render.FieldRenderContext#getForm()
     */
    @Override
    public TopPanelForm getForm()
    {
        return form;
    }

    /**
     * @see com.lantato.tvc.core.gui.toppanel.form.render.FieldRenderContext#getTopPanel()
     */
    @Override
    public TopPanel getTopPanel()
    {
        return topPanel;
    }
}
