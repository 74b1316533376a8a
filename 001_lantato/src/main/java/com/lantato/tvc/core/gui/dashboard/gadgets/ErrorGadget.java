/*
 * Builds the dashboard content shown in place of a gadget that could not be loaded, carrying the
 * failure reason as a user message. The gadget definition and locale are kept through BaseGadget,
 * and this class only adds the stored reason text.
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
 * Gadget providing an error stating the reason why a gadget could not be
 * loaded.
 */
public class ErrorGadget extends BaseGadget {
    
    private String error;

    /**
     * Static shortcut that calls the constructor with the same three arguments.
     */
    public static ErrorGadget create(GadgetDef def, java.util.Locale locale, String error) {
        return new ErrorGadget(def, locale, error);
    }
    
    public ErrorGadget(GadgetDef def, Locale locale, String error) {
        super(def, locale);
        this.error = error;
    }

    @Override
    public Content getContent(HttpServletRequest request, DashboardContext context) throws TVCException {
        Content content = new Content();
        // A null reason yields empty content with no message at all.
        if (error != null) {
            content.getMessages().add("Gadget '" + getTitle() + "' failed to load: " + error);
        }
        return content;
    }

}
