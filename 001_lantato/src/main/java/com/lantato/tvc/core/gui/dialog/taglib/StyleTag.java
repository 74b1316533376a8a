/*
 * Writes a style sheet reference. Given a URL, it writes a link element with rel stylesheet;
 * without one, it opens a style element for inline CSS.
 */
package com.lantato.tvc.core.gui.dialog.taglib;

import com.lantato.tvc.core.html.io.HtmlWriter;

/**
 * Add stylesheet as resource to content-head.
 * 
 */
public class StyleTag extends ResourceTag {

    private static final long serialVersionUID = 1L;

    @Override
    protected void start(HtmlWriter w, String url) {
        if (url == null) {
            w.startElement("style").addAttribute("type", "text/css").finish();
        } else {
            w.startElement("link").addAttribute("rel", "stylesheet")
                    .addAttribute("href", url).finish();
        }
    }

    @Override
    protected void end(HtmlWriter w, boolean hasEmbeddedContent) {
        // Only the inline case opened a style element; the link form needs no closing tag.
        if (hasEmbeddedContent)
            w.endElement("style");
    }
}
