/*
 * Writes a script element. Given a URL, the element gets it as its src; without one, the element
 * opens for an inline body.
 */
package com.lantato.tvc.core.gui.dialog.taglib;

import com.lantato.tvc.core.html.io.HtmlWriter;

/**
 * Add javascript to dialog-page
 * 
 */
public class ScriptTag extends ResourceTag {

    private static final long serialVersionUID = 1L;

    @Override
    protected void start(HtmlWriter w, String url) {
        w.startElement("script")
            .addAttribute("type", "text/javascript");
        if (url != null) {
            w.addAttribute("src", url);
        }
        w.finish();
    }
    
    @Override
    protected void end(HtmlWriter w, boolean hasEmbeddedContent) {
        // Closes the element in both cases, so a src script is written as an open and close pair
        // with nothing between.
        w.endElement("script");
    }

}
