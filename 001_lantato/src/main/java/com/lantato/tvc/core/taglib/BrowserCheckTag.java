package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.util.UserAgentDetector;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Abstract superclass for tags that check the browser.
 */
public abstract class BrowserCheckTag extends TagSupport {

    private static final long serialVersionUID = 1L;

    /**
     * Page attribute key storing fallback state.
     */
    public static final String FALLBACK_KEY = "tvc.core.taglib.browserchecktag.FALLBACK_KEY";

    /**
     * Process the start tag.
     * 
     * @return EVAL_BODY_INCLUDE if we should process body, SKIP_BODY otherwise.
     * @throws JspException if a JSP exception occurs
     */
    public final int doStartTag() throws JspException {

        // find the browser switch parent
        final BrowserSwitchTag switchTag = (BrowserSwitchTag) findAncestorWithClass(this,
                BrowserSwitchTag.class);
        // Check tags must be nested inside a browser switch, which supplies the shared detector.
        if (switchTag == null) {
            throw new JspException("Unable to find ancestor with class: "
                    + BrowserSwitchTag.class.getName() + "Make sure the tags are nested correctly.");
        }

        // get detector and check if we are ok
        final UserAgentDetector detector = switchTag.getUserAgentDetector();
        if (isOk(detector)) {
            // A match stores FALSE. This also overrides a TRUE left by an earlier non-matching
            // check, so the fallback tag will skip its body.
            pageContext.setAttribute(FALLBACK_KEY, Boolean.FALSE);
            return EVAL_BODY_INCLUDE;
        }
        else {
            // only set true value if there is no corresponding false value
            if (pageContext.getAttribute(FALLBACK_KEY) == null) {
                pageContext.setAttribute(FALLBACK_KEY, Boolean.TRUE);
            }
            return SKIP_BODY;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.jsp.tagext.Tag#doEndTag()
     */
    public final int doEndTag() throws JspException {
        // call the reset
        reset();
        // reset() runs at every end tag so subclass state does not carry into the next use of the
        // instance.
        return EVAL_PAGE;
    }

    /**
     * Template method to reset any temporary state variables after evaluation.
     * Default implementation does nothing.
     */
    protected void reset() {
        // no op
    }

    /**
     * Template method to check if the requesting client is supported or not.
     * Default implementation return false.
     * 
     * @param detector the user agent detector for the client
     * @return true if ok, false otherwise.
     */
    protected boolean isOk(final UserAgentDetector detector) {
        // With the default, a subclass that does not override this never matches.
        return false;
    }
}
