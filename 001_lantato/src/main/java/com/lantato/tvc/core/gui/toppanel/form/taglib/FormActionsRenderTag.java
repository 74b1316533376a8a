/*
 * Renders a form's action icons into a div with class actions. The reload icon always appears, and
 * the edit/read toggle appears only when the form has an editable field. The panel and form both
 * come from request lookups. Each icon's click handler calls tvc.toppanel.navigate with an action
 * URL that carries the panel and form ids. No tag body is evaluated.
 */
package com.lantato.tvc.core.gui.toppanel.form.taglib;

import com.lantato.tvc.core.gui.theme.render.IconRenderer;
import com.lantato.tvc.core.gui.toppanel.TopPanel;
import com.lantato.tvc.core.gui.toppanel.form.TopPanelForm;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.URLUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class FormActionsRenderTag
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
        HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
        TopPanel topPanel = TopPanel.lookup( request );
        TopPanelForm form = TopPanelForm.lookup( request );
        // Everything is written through this writer into the page output, and finish is called
        // once the div is closed.
        HtmlWriter writer = HtmlWriterFactory.newWriter( pageContext.getOut() );
        writer.startElement( "div" ).addAttribute( "class", "actions" );

        renderRefreshAction( request, writer, form, topPanel );
        renderToggleEditAction( request, writer, form, topPanel );

        writer.endElement( "div" );
        writer.finish();
        return SKIP_BODY;
    }

    /**
     * The reload icon posts to the refreshTopPanelForm action, identifying the form by its panel
     * and form ids.
     */
    private void renderRefreshAction( HttpServletRequest request,
                                      HtmlWriter writer, TopPanelForm form, TopPanel topPanel )
    {
        String title = MessageUtils.getMessage( request, "tvc.core.toppanel.label.refresh" );
        StringBuilder url = new StringBuilder( 128 );
        // The action URL comes first; addParam then appends the panel and form parameters to the
        // same builder.
        url.append( ActionUtils.getActionURL( request, "refreshTopPanelForm" ) );
        URLUtils.addParam( url, "panel", topPanel.getId() );
        URLUtils.addParam( url, "form", form.getId() );
        // The finished URL is placed inside single quotes as the argument of the client-side
        // navigate call.
        new IconRenderer( writer, "tp-reload" ).tooltip( title )
                .onClick( String.format( "tvc.toppanel.navigate('%s');", url ) )
                .render();
    }

    /**
     * Renders the toggle only for forms that report an editable field; otherwise it writes
     * nothing.
     */
    private void renderToggleEditAction( HttpServletRequest request,
                                         HtmlWriter writer, TopPanelForm form, TopPanel topPanel )
    {
        if ( form.getHasEditableField() )
        {
            String icon;
            String title;
            // The icon shows the mode the click switches to: tp-view while editing, tp-edit while
            // reading.
            if ( form.isEditable() )
            {
                icon = "tp-view";
                title = MessageUtils.getMessage( request, "tvc.core.toppanel.label.toreadmode" );
            }
            else
            {
                icon = "tp-edit";
                title = MessageUtils.getMessage( request, "tvc.core.toppanel.label.toeditmode" );
            }
            StringBuilder url = new StringBuilder( 128 );
            // Uses the same URL layout as the refresh action, but targets toggleTopPanelFormEdit.
            url.append( ActionUtils.getActionURL( request, "toggleTopPanelFormEdit" ) );
            URLUtils.addParam( url, "panel", topPanel.getId() );
            URLUtils.addParam( url, "form", form.getId() );
            new IconRenderer( writer, icon ).tooltip( title )
                    .onClick( String.format( "tvc.toppanel.navigate('%s');", url ) )
                    .render();
        }
    }
}
