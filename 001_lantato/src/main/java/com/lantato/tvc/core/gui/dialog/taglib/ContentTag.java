package com.lantato.tvc.core.gui.dialog.taglib;

import java.io.IOException;

import javax.servlet.jsp.JspException;

/**
 * Tag that signals that it's time to start writing the content of the page.
 * 
 */
public class ContentTag extends PageContentTag {

    private static final long serialVersionUID = 1L;

    @Override
    public int doStartTag() throws JspException {
        // The enclosing page tag writes everything that must come before the content, so the body
        // output lands after it.
        getPageTag().doContent();
        return EVAL_BODY_INCLUDE;
    }
    
    public int doEndTag() throws JspException {
        try {
            // Flushing at the end pushes the content written so far to the client; an IOException
            // is rethrown as a JspException.
            pageContext.getOut().flush();
            return EVAL_PAGE;
        } catch (IOException e) {
            throw new JspException(e);
        }
    }

}
