package com.lantato.tvc.core.gui.imagemanager.taglib;

import com.lantato.tvc.core.gui.imagemanager.util.ImageManagerUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * The action taglib is used inside the jsp pages to build the correct url.
 * It needs to contain both the action mapping and the required parameters.
 */
public class Action extends TagSupport {

    private static final long serialVersionUID = 1L;
    
    private String path;
    
    public void setPath(String path) {
        this.path = path;
    }
    public String getPath() {
        return path;
    }
    
    @Override
    public int doStartTag() throws JspException {
    	HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();

        // A path is required; without it no URL can be built.
        if(path == null) {
            throw new JspException("Missing path parameter");
        }
        
        // Builds the action URL with the parameters the target action needs, taken from the
        // current request.
        String url = ImageManagerUtils.getActionUrlWithParams(request, path);
        
        JspWriter out = pageContext.getOut();
        try {
            out.write(url);
        } 
        catch(IOException ioe) {
            throw new JspException("Error writing action tag");
        }
        
        // Cleared after use because tag instances may be pooled and reused by the container.
        this.path = null;
        
        return TagSupport.SKIP_BODY;
    }
}
