package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.html.Base;
import com.lantato.tvc.core.util.RequestUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * A tag that writes the &lt;base&gt; tag in the html head.
 */
public class BaseTag extends TagSupport {

    private static final long serialVersionUID = 1L;

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.jsp.tagext.Tag#doStartTag()
     */
    public int doStartTag() throws JspException {

        // produce the base href
        final HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        String baseHref = RequestUtils.getContextURL(request);
        // The context URL may lack a trailing slash. Without one, relative links would resolve
        // against the context's parent. Example: ".../app" becomes ".../app/".
        if (!baseHref.endsWith("/")) {
            baseHref += "/";
        }

        // create and write the html
        final Base base = new Base();
        base.setHref(baseHref);

        // write the link
        final JspWriter out = pageContext.getOut();
        try {
            out.write(base.getHtml());
        }
        catch (final IOException ioe) {
            throw new JspException("error writing base tag");
        }

        return SKIP_BODY;
    }
}
