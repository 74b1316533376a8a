/*
 * Checks whether the system is initialized and, if it is not, includes the startup action path
 * into the page; it never evaluates its body.
 */
package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.log4j.Logger;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * A tag that ensures the system has been started up.
 */
public class EnsureStartedUpTag extends TagSupport {

    private static final Logger logger = Logger.getLogger(EnsureStartedUpTag.class);

    private static final long serialVersionUID = 1L;

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.jsp.tagext.Tag#doStartTag()
     */
    public int doStartTag() throws JspException {
        if (!TVCSystem.isInitialized()) {
            try {
                pageContext.include("/tvc-action/ensureStartedUp");
            }
            catch (final Exception e) {
                // A failed include is only logged, so the rest of the page still renders even when
                // startup did not run.
                logger.error(e, e);
            }
        }
        return SKIP_BODY;
    }
}
