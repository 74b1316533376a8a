/*
 * Emits the page head material a form needs. First comes a script defining PANELID and FORMID from
 * the panel and form looked up on the request. Then come the resources: the uip-icons theme
 * artifact plus whatever each field's renderer asks for, gathered through a RenderContext whose
 * current field is switched before each query.
 */
package com.lantato.tvc.core.gui.toppanel.form.taglib;

import com.lantato.tvc.core.gui.resource.Resource;
import com.lantato.tvc.core.gui.resource.ThemeArtifact;
import com.lantato.tvc.core.gui.toppanel.TopPanel;
import com.lantato.tvc.core.gui.toppanel.form.Field;
import com.lantato.tvc.core.gui.toppanel.form.Section;
import com.lantato.tvc.core.gui.toppanel.form.TopPanelForm;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Include the java script required for a client to be able to perform
 * DHTML interaction with the form.
 */
public class FormResourcesTag
        extends TagSupport
{
    private static final long serialVersionUID = 1L;
    /**
     * Always included, and placed ahead of any field resources.
     */
    private static final Resource UIP_ICONS = new ThemeArtifact( "uip-icons" );

    /**
     * @see javax.servlet.jsp.tagext.TagSupport#doStartTag()
     */
    @Override
    public int doStartTag()
            throws JspException
    {
        final HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
        TopPanel topPanel = TopPanel.lookup( request );
        TopPanelForm form = TopPanelForm.lookup( request );
        StringBuilder script = new StringBuilder();
        // Both ids are written into single-quoted JavaScript string literals.
        script.append( "var PANELID='" + topPanel.getId() + "';" );
        script.append( "var FORMID='" + form.getId() + "';" );
        HtmlWriter writer = HtmlWriterFactory.newWriter( pageContext.getOut() );
        RenderContext ctx = new RenderContext( topPanel, form, writer, request );
        writer.startElement( "script" ).addAttribute( "type", "text/javascript" );
        writer.addText( script.toString(), false );
        writer.endElement( "script" );
        writer.finish();
        // Resources are collected only after the script element has been written, so the variables
        // come before any included resource.
        Set<Resource> resources = getResources( ctx );
        //loop through resources and include them
        for ( Resource resource : resources )
        {
            resource.include( request, writer );
        }
        return SKIP_BODY;
    }

    /**
     * The LinkedHashSet drops repeated resources while keeping first-seen order. So uip-icons
     * leads, followed by field resources in section and field order.
     */
    private Set<Resource> getResources( RenderContext ctx )
    {
        Set<Resource> resources = new LinkedHashSet<Resource>();
        resources.add( UIP_ICONS );
        for ( Section section : ctx.getForm().getSections() )
        {
            for ( Field field : section.getFields() )
            {
                // Each renderer is asked with the context pointing at its own field.
                ctx.setField( field );
                List<Resource> fieldResources = field.getField().getFieldCellRenderer().getHeadResources( ctx );
                // Renderers may return null for no resources, which is skipped here.
                if ( fieldResources != null )
                {
                    resources.addAll( fieldResources );
                }
            }
        }
        return resources;
    }
}
