package com.lantato.tvc.core.gui.dialog.taglib;

import javax.servlet.jsp.JspException;

/**
 * Tag that groups all header resources from within a page file.
 * 
 */
public class HeadContentTag extends PageContentTag {

    private static final long serialVersionUID = 1L;

    @Override
    public int doStartTag() throws JspException {
        // The body is included as is; this tag only groups head resources and writes nothing of
        // its own.
        return EVAL_BODY_INCLUDE;
    }
    
    public int doEndTag() throws JspException {
        return EVAL_PAGE;
    }

}
