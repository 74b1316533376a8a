package com.lantato.tvc.core.gui.dialog.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Base for the tags that mark a part of a page. These tags must be placed within a
 * {@link PageTag}.
 * 
 */
public abstract class PageContentTag extends TagSupport {

    private static final long serialVersionUID = 1L;

    /**
     * Throws when there is no enclosing PageTag, so the tag cannot be used on its own.
     */
    protected PageTag getPageTag() throws JspException {
        // Searches all enclosing tags, not only the direct parent, so other tags may sit between
        // this tag and its PageTag.
        PageTag page = (PageTag) findAncestorWithClass(this, PageTag.class);
        if (page == null) {
            throw new JspException("Invalid use of tag. This tag must be " +
                    "surrounded by a <page> tag");
        }
        return page;
    }
}
