package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.db.aef.AEFUnavailableException;
import com.lantato.tvc.core.db.aef.AEFUtils;

import java.io.IOException;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Writes an url relative to the context to the jspwriter.
 */
public class ContextURLTag extends TagSupport {

    private static final long serialVersionUID = 1L;

    private String path;

    /**
     * Sets the path to convert to a context url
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

        if (path != null) {

            // try to get context url from AEF
            try {
                // Without AEF the path is kept unchanged, so it stays relative to the context. The
                // field is overwritten, so getPath() afterwards returns the converted form.
                path = AEFUtils.getResourceURL(path);
            }
            catch (final AEFUnavailableException e) {
                // AEF unavailable, keep the path as it is
            }

            // ensure the path starts with a slash
            if (!path.startsWith("/")) {
                // Both the AEF result and a raw path get a leading slash. Example: "images/a.gif"
                // becomes "/images/a.gif".
                path = "/" + path;
            }

            // write it out
            final JspWriter out = pageContext.getOut();
            try {
                out.write(path);
            }
            catch (final IOException ioe) {
                throw new JspException("error writing context url tag");
            }
        }

        // we don't want to process our body
        return SKIP_BODY;
    }
}
