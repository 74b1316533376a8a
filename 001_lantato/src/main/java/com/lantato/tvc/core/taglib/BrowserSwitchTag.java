/*
 * Encloses browser check tags. It obtains a user agent detector when it starts, always includes
 * its body, and drops the detector when it ends.
 */
package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.util.UserAgentDetector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * A browser switch tag.
 */
public class BrowserSwitchTag extends TagSupport {

    private static final long serialVersionUID = 1L;

    private UserAgentDetector detector;

    /**
     * Gets the user agent detector
     * 
     * @return detector
     */
    public UserAgentDetector getUserAgentDetector() {
        return this.detector;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.jsp.tagext.Tag#doStartTag()
     */
    public final int doStartTag() throws JspException {
        // Nested check tags find this tag as an ancestor and read this detector, so it must be set
        // before the body runs.
        this.detector = UserAgentDetector.get(pageContext);
        return EVAL_BODY_INCLUDE;
    }


    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.jsp.tagext.Tag#doEndTag()
     */
    public final int doEndTag() throws JspException {
        this.detector = null;
        return EVAL_PAGE;
    }
}
