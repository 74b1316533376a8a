/*
 * Puts a fixed HTML string into the dashboard: the markup becomes the content's data object and
 * the html.js script is attached to render it on the client.
 */
package com.lantato.tvc.core.gui.dashboard.gadgets;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.gui.dashboard.BaseGadget;
import com.lantato.tvc.core.gui.dashboard.Content;
import com.lantato.tvc.core.gui.dashboard.DashboardContext;
import com.lantato.tvc.core.gui.dashboard.GadgetDef;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * A gadget which places any given HTML string into the dashboard.
 * 
 */
public class StaticHTMLGadget extends BaseGadget {

    private final String innerHTML;

    public StaticHTMLGadget(GadgetDef def, Locale locale, String innerHTML) {
        super(def, locale);
        this.innerHTML = innerHTML;
    }

    @Override
    public Content getContent(HttpServletRequest request, DashboardContext context) throws TVCException {
        Content content = new Content();
        // The stored string is passed exactly as the definition supplied it.
        content.setDataObject(innerHTML);
        content.setJavaScript(getJavaScriptResource("html.js"));
        return content;
    }
    
}
