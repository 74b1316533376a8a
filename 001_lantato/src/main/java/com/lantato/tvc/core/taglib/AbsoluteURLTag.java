package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.db.aef.AEFUnavailableException;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.util.RequestUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Writes an absolute url path to the jspwriter.
 */
public class AbsoluteURLTag extends TagSupport {

    private static final long serialVersionUID = 1L;

    private String path;

    /**
     * Sets the path to convert to an absolute url
     * 
     * @param path path
     */
    public void setPath(final String path) {
        this.path = path;
    }

    /**
     * Gets the current path.
     * 
     * @return path path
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

        // A null path writes nothing at all.
        if (path != null) {
            // try to get absolute url from aef
            final HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
            try {
                // The field is overwritten with the resolved URL, so getPath() afterwards returns
                // the absolute form rather than the attribute value.
                path = AEFUtils.getResourceURL(request, path);
            }
            catch (final AEFUnavailableException e) {
                // Only an unavailable AEF leads to the request-based absolute URL.
                path = RequestUtils.getAbsoluteURL(request, path);
            }

            // write the path
            final JspWriter out = pageContext.getOut();
            try {
                out.write(path);
            }
            catch (final IOException ioe) {
                throw new JspException("error writing absolute url tag");
            }
        }

        return SKIP_BODY;
    }
}
