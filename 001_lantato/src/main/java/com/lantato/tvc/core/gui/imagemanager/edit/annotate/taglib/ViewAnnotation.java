/*
 * Shows the rendered annotation for an image as a JSP tag. It reads the URL from the request
 * attribute imageUrl, which is set earlier in the request and is not a query parameter, and emits
 * it as an img element. Otherwise it writes a padded info alert containing a message looked up by
 * key.
 */
package com.lantato.tvc.core.gui.imagemanager.edit.annotate.taglib;

import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.StringUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class ViewAnnotation extends TagSupport {

    
    private static final long serialVersionUID = 1L;
    
    
    @Override
    public int doStartTag() throws JspException {
        
        HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();
        String imageUrl = (String) request.getAttribute("imageUrl");
        
        JspWriter writer = this.pageContext.getOut();
        HtmlWriter w = HtmlWriterFactory.newWriter(writer);
        
        // Null, empty and whitespace-only values all take the else branch, so a blank attribute
        // shows the notice rather than an img with an empty src.
        if (!StringUtils.isOnlyWhitespaceOrEmpty(imageUrl)) {
        
            w.startElement("img");
            w.addAttribute("src", imageUrl);
            w.endElement("img");
            
        } else {

            w.startElement("div");
            w.addAttribute("style", "margin:20px;");
            
                w.startElement("div");
                w.addAttribute("class", "alert alert-info");
                w.addText(MessageUtils.getMessage(request, "tvc.core.imagemanager.annotate.view.noannotation"));
                w.endElement("div");
                
            w.endElement("div");            
        }
        
        return(EVAL_BODY_INCLUDE);
    }
}
