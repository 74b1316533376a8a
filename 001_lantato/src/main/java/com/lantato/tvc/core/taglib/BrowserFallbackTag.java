package com.lantato.tvc.core.taglib;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * A tag that includes content if no browser check matched.
 */
public class BrowserFallbackTag extends TagSupport {

    private static final long serialVersionUID = 1L;

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.jsp.tagext.Tag#doStartTag()
     */
    public int doStartTag() throws JspException {
        // if the fallback key is true, a browser check tag
        // has decided that we should offer a fallback
        final Object value = pageContext.getAttribute(BrowserCheckTag.FALLBACK_KEY);
        // Only a stored Boolean.TRUE includes the body. Otherwise the key is removed so a later
        // switch on the page starts without a stored result.
        if (value == Boolean.TRUE) {
            return EVAL_BODY_INCLUDE;
        }
        else {
            pageContext.removeAttribute(BrowserCheckTag.FALLBACK_KEY);
            return SKIP_BODY;
        }
    }
}
