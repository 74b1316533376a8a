/*
 * Renders the annotation editor for one image as a JSP tag. It writes a toolbar of buttons whose
 * click handlers call page script functions, then an inline script that loads the saved
 * annotation. doStartTag reads objectId and imageName from the request parameters and resolves the
 * image handler class name. It passes all three to both render methods, so the save and view
 * actions and the loader address the same image. Each value placed inside a quoted script argument
 * first goes through escapeJs.
 */
package com.lantato.tvc.core.gui.imagemanager.edit.annotate.taglib;

import com.lantato.tvc.core.gui.imagemanager.util.ImageManagerUtils;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.URLUtils;
import com.lantato.tvc.core.util.UserAgentDetector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class Annotate extends TagSupport {
    
    
    private static final long serialVersionUID = 1L;
    
    
    @Override
    public int doStartTag() throws JspException {

        HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();
        // These come from the request query and may be null; escapeJs passes null through, so the
        // generated script would then receive the text null as the argument.
        String objectId = request.getParameter("objectId");
        String imageName = request.getParameter("imageName");        

        JspWriter writer = this.pageContext.getOut();
        HtmlWriter w = HtmlWriterFactory.newWriter(writer);
        
        this.renderToolbar(request, w, objectId, imageName, ImageManagerUtils.getImageHandlerClassName(request));
        
        this.renderAnnotationLoader(w, objectId, imageName, ImageManagerUtils.getImageHandlerClassName(request));
        
        // EVAL_BODY_INCLUDE makes the container write the tag's body after the toolbar and loader
        // script instead of skipping it.
        return(EVAL_BODY_INCLUDE);
    }
    
    
    public void renderAnnotationLoader(HtmlWriter w, String objectId, String imageName, String imageHandler) {

        w.startElement("script");        
        // The jQuery ready handler defers loadAnnotation until the document, including the toolbar
        // written just before, has been parsed.
        w.addText("$(document).ready(function() {", false);          
        // Each argument sits inside single quotes, which is why escapeJs escapes quotes and
        // backslashes; an imageName of a'b is written here as a\'b.
        w.addText("loadAnnotation('" + escapeJs(objectId) + "', '" + escapeJs(imageName) + "', '" + escapeJs(imageHandler) + "')", false);
        w.addText("});", false);
        w.endElement("script");
    }
    
    
    /**
     * Builds a Bootstrap btn-toolbar holding three btn-group divs: drawing tools, delete, then
     * save and view. Every startElement needs a matching endElement in reverse order, so a new
     * button must go between its group's start and end calls.
     */
    public void renderToolbar(HttpServletRequest request, HtmlWriter w, String objectId, String imageName, String imageHandler) {

        w.startElement("div");
        w.addAttribute("class", "btn-toolbar");
        
        w.startElement("div");
        w.addAttribute("class", "btn-group");
        
        this.renderToolbarIcon(w, "annotateText", "icon-font", "addText()", MessageUtils.getMessage(request, "tvc.core.imagemanager.annotate.toolbar.action.text.label"));
        this.renderToolbarIcon(w, "annotateArrow", "icon-arrow-right", "addArrow()", MessageUtils.getMessage(request, "tvc.core.imagemanager.annotate.toolbar.action.arrow.label"));
        this.renderToolbarIcon(w, "annotateRectangle", "icon-stop", "addRectangle()", MessageUtils.getMessage(request, "tvc.core.imagemanager.annotate.toolbar.action.rectangle.label"));
        this.renderToolbarIcon(w, "annotateLine", "icon-minus", "addLine()", MessageUtils.getMessage(request, "tvc.core.imagemanager.annotate.toolbar.action.line.label"));
        this.renderToolbarIcon(w, "annotateRectangle", "icon-tvc-strokerect", "addStrokeRectangle()", MessageUtils.getMessage(request, "tvc.core.imagemanager.annotate.toolbar.action.strokedrectangle.label"));
        this.renderToolbarIcon(w, "annotateCircle", "icon-tvc-circle", "addCircle()", MessageUtils.getMessage(request, "tvc.core.imagemanager.annotate.toolbar.action.circle.label"));
        
        w.endElement("div");
        
        w.startElement("div");
        w.addAttribute("class", "btn-group");
        
        this.renderToolbarIcon(w, "annotateDelete", "icon-trash", "deleteSelectedObject()", MessageUtils.getMessage(request, "tvc.core.imagemanager.annotate.toolbar.action.delete.label"));

        w.endElement("div");
        
        w.startElement("div");
        w.addAttribute("class", "btn-group");
        
        this.renderToolbarIcon(w, "annotateSave", " icon-hdd", "saveAnnotation('" + escapeJs(objectId) + "', '" + escapeJs(imageName) + "', '" + escapeJs(imageHandler) + "')", MessageUtils.getMessage(request, "tvc.core.imagemanager.annotate.toolbar.action.save.label"));
        
        // The view action's URL starts from the /imageManagerViewAnnotation action URL that
        // ImageManagerUtils builds, and imageName is added to it.
        StringBuilder viewActionUrl = new StringBuilder();
        viewActionUrl.append(ImageManagerUtils.getActionUrlWithParams(request, "/imageManagerViewAnnotation"));
        // The return value is not used, so the parameter can only reach viewActionUrl through the
        // builder passed in.
        URLUtils.addParam(viewActionUrl, "imageName", imageName);

        // The whole URL, query string included, is escaped because it is embedded in the same
        // single-quoted call as the other arguments.
        this.renderToolbarIcon(w, "annotateView", "  icon-picture", "viewAnnotation('" + escapeJs(objectId) + "', '" + escapeJs(imageName) + "', '" + escapeJs(viewActionUrl.toString()) + "', '" + escapeJs(imageHandler) + "')", MessageUtils.getMessage(request, "tvc.core.imagemanager.annotate.toolbar.action.view.label"));
        
        w.endElement("div");
        w.endElement("div");
    }
    
    
    /**
     * jsAction becomes the onClick handler exactly as given, so callers must escape any values
     * they embed in it; toolTip is written as the button's title.
     */
    public void renderToolbarIcon(HtmlWriter w, String id, String iconClass, String jsAction, String toolTip) {
        
        UserAgentDetector uad = UserAgentDetector.get(this.pageContext);

        w.startElement("button");
        w.addAttribute("id", id);
        w.addAttribute("rel", "tooltip");
        w.addAttribute("title", toolTip);
        
        // Only non-mobile clients get the extra tvcToolTip class; mobile buttons carry plain btn.
        if (!uad.isMobile())
            w.addAttribute("class", "btn tvcToolTip");
        else
            w.addAttribute("class", "btn");
        
        w.addAttribute("type", "submit");
        w.addAttribute("onClick", jsAction);
        
        w.startElement("i");
        w.addAttribute("class", iconClass);
        w.endElement("i");

        w.endElement("button");
    }
    
    
    @Override
    public int doEndTag() throws JspException {
        return(EVAL_PAGE);
    }
    
    
    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        // A null input gives null, not an empty string.
        if (value == null)
            return null;
        StringBuilder sb = new StringBuilder(value.length());
        for (int k = 0; k < value.length(); k++) {
            char ch = value.charAt(k);
            switch (ch) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '<': sb.append("\\u003c"); break;
                case '>': sb.append("\\u003e"); break;
                // Raw line breaks are not allowed inside a JavaScript string literal, so they
                // become the escapes \n and \r.
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }
}
