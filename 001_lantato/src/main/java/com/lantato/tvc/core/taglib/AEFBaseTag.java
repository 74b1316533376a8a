package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.db.aef.AEFUnavailableException;
import com.lantato.tvc.core.db.aef.AEFUtils;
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
public class AEFBaseTag extends TagSupport {

    private static final long serialVersionUID = 1L;

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.jsp.tagext.Tag#doStartTag()
     */
    @Override
    public int doStartTag() throws JspException {

        // produce the base href
        final HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        // Falls back to the context URL only when AEF reports itself unavailable; any other
        // exception from the AEF lookup reaches the page.
        final String baseHref = getAEFBaseHref(request);

        // create and write the html
        final Base base = new Base();
        base.setHref(baseHref);

        // write the link
        final JspWriter out = pageContext.getOut();
        try {
            out.write(base.getHtml());
        }
        catch (final IOException ioe) {
            throw new JspException("error writing aef-base tag");
        }

        return SKIP_BODY;
    }

    /**
     * Produce correct aef href. Falls back to context url if aef is unavailable.
     * 
     * @param req servlet request
     * @return aef href
     */
    public static String getAEFBaseHref(final HttpServletRequest req) {
        String baseHref;
        try {
            baseHref = AEFUtils.getRootURL(req);
        }
        catch (final AEFUnavailableException e) {
            baseHref = RequestUtils.getContextURL(req);
        }
        // Either source may give a URL without a trailing slash. Without one, relative links would
        // resolve against the parent directory. Example: ".../app" becomes ".../app/".
        if (!baseHref.endsWith("/")) {
            baseHref += "/";
        }
        return baseHref;
    }
}
