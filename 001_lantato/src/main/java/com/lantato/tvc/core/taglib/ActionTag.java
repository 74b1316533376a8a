/*
 * Writes the URL that ActionUtils builds from the request and the path attribute to the page
 * output, and never evaluates a body. A missing path fails the tag with a JspException, and a
 * failed write is also turned into a JspException.
 */
package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.util.ActionUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Generates an action url.
 */
public class ActionTag extends TagSupport {

    private static final long serialVersionUID = 1L;

    private String path;

    /**
     * Sets the action path to use.
     * 
     * @param path
     */
    public void setPath(final String path) {
        this.path = path;
    }

    /**
     * Gets the current action path.
     * 
     * @return action path
     */
    public String getPath() {
        return this.path;
    }

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.jsp.tagext.Tag#doStartTag()
     */
    public int doStartTag() throws JspException {
        final HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        if (path == null) {
            throw new JspException("missing path parameter");
        }
        final String url = ActionUtils.getActionURL(request, path);
        final JspWriter out = pageContext.getOut();
        try {
            out.write(url);
        }
        catch (final IOException ioe) {
            throw new JspException("error writing action tag");
        }
        // The path is cleared only after the URL has been written. A reused tag instance must
        // therefore be given the path again, or the null check above fails.
        path = null;
        return SKIP_BODY;
    }
}
