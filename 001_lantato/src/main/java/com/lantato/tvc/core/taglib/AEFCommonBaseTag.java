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
public class AEFCommonBaseTag extends TagSupport {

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
        final String baseHref = getCommonBaseHref(request);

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
     * Produce correct aef href. Falls back to context url + tvc/ if aef is unavailable.
     * 
     * @param request servlet request
     * @return aef href
     */
    public static String getCommonBaseHref(final HttpServletRequest request) {
        String baseHref;
        try {
            // When AEF is available, its common URL is used as it is, apart from being given a
            // trailing slash.
            baseHref = AEFUtils.getCommonURL(request);
            if (!baseHref.endsWith("/")) {
                baseHref += "/";
            }
        }
        catch (final AEFUnavailableException e) {
            // Without AEF, the base points at the tvc/ folder under the context. The slash check
            // keeps the result from having a double slash. Example: ".../app" and ".../app/" both
            // give ".../app/tvc/".
            baseHref = RequestUtils.getContextURL(request);
            if (baseHref.endsWith("/")) {
                baseHref += "tvc/";
            }
            else {
                baseHref += "/tvc/";
            }
        }

        return baseHref;
    }
}
