package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.actions.admin.PrivilegedUserAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * A tag that restricts its body to privileged users.
 */
public class EnsurePrivilegedUserAccessTag extends TagSupport {

    private static final long serialVersionUID = 1L;

    /*
     * (non-Javadoc)
     * 
     * @see javax.servlet.jsp.tagext.Tag#doStartTag()
     */
    @Override
    public final int doStartTag() throws JspException {
        // check the privileged action and include body if true
        final boolean ok = PrivilegedUserAction.check((HttpServletRequest) pageContext.getRequest());
        // The body is included only when PrivilegedUserAction.check accepts the request. Otherwise
        // it is skipped silently, with no error and no output.
        if (ok) {
            return EVAL_BODY_INCLUDE;
        }
        return SKIP_BODY;
    }
}
