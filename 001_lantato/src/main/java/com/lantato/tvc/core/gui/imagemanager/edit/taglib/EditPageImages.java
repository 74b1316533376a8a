/*
 * Renders the edit page's image grid as a JSP tag. The Image array in the request attribute images
 * is laid out as Bootstrap thumbnails, four per row, each with a caption, its size and a dropdown
 * menu. doStartTag walks the array once with two counters: i, the absolute index that forms the
 * ids image_i and header_i, and c, the slot within the current row. renderMenu receives i so that
 * the set-primary and delete script calls name the list item or heading of the image they act on.
 * A missing or empty array produces a dismissible info alert instead.
 */
package com.lantato.tvc.core.gui.imagemanager.edit.taglib;

import com.lantato.tvc.core.gui.imageflow.model.Image;
import com.lantato.tvc.core.gui.imagemanager.util.ImageManagerUtils;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.io.FileSize;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.URLUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

public class EditPageImages extends TagSupport {
    
    
    private static final long serialVersionUID = 1L;
    
    
    @Override
    public int doStartTag() throws JspException {
        
        HttpServletRequest request = (HttpServletRequest) this.pageContext.getRequest();
        JspWriter writer = this.pageContext.getOut();
        HtmlWriter w = HtmlWriterFactory.newWriter(writer);
        
        // A missing attribute yields null, which takes the same branch as an empty array.
        Image[] images = (Image[]) (Image[]) request.getAttribute("images");
        
        // i runs from 0 across all images and is never reset per row, so ids such as image_5 stay
        // unique on the page.
        int i = 0;
        
        if (images != null && images.length > 0) {
            
            // c is the 1-based position in the current row; a value of 1 means a new row must be
            // opened first.
            int c = 1;
            
            for (Image image : images) {
                
                // Each row is a row-fluid div holding one thumbnails ul; a span3 item takes a
                // quarter of Bootstrap's twelve-column grid, which is why rows are cut at four.
                if (c == 1) {
                    w.startElement("div");
                    w.addAttribute("class", "row-fluid");                    
                
                        w.startElement("ul");
                        w.addAttribute("class", "thumbnails");
                }
                
                    w.startElement("li");
                    w.addAttribute("class", "span3");
                    // This id is what the delete call built in renderMenu passes to script, for
                    // example image_0 for the first image.
                    w.addAttribute("id", "image_" + i);
                    
                        w.startElement("div");
                        w.addAttribute("class", "thumbnail");
                        
                            w.startElement("img");
                            w.addAttribute("alt", "");
                            w.addAttribute("src", image.getURL());                            
                            w.endElement("img");  
                            
                            w.startElement("div");
                            w.addAttribute("class", "caption");
                            // The full file name goes into the caption's title so it shows on
                            // hover, even though the heading below shows a shortened form.
                            w.addAttribute("title", image.getFileName());                              							
                            
                                w.startElement("h5");
                                // The set-primary script call in renderMenu receives this id, for
                                // example header_3 for the fourth image.
                                w.addAttribute("id", "header_" + i);
                                
                                // Only images flagged primary get the marker icon, with the fixed
                                // id primaryImage, in front of the name.
                                if (image.isPrimary()) {
                                    w.startElement("img");
                                    w.addAttribute("id", "primaryImage");
                                    w.addAttribute("style", "margin-right:5px;");
                                    w.addAttribute("src", "../tvc/core/imagemanager/images/primary.png");
                                    w.endElement("img");
                                }
                                
                                // ImageManagerUtils shortens the displayed name using a length of
                                // 17.
                                w.addText(ImageManagerUtils.getTrunctatedFileName(image.getFileName(), 17));
                                w.endElement("h5");

                                w.startElement("p");
                                // The size text is FileSize's display form of image.getFileSize().
                                FileSize fc = new FileSize(image.getFileSize());
                                w.addText(fc.getDisplayValue());
                                w.endElement("p");
                                
                                w.startElement("div");
                                w.addAttribute("class", "btn-group");

                                    w.startElement("button");
                                    w.addAttribute("data-toggle", "dropdown");
                                    w.addAttribute("class", "btn dropdown-toggle");
                                    w.addText(MessageUtils.getMessage(request, "tvc.core.imagemanager.edit.menu.label") + " ");

                                        w.startElement("span");
                                        w.addAttribute("class", "caret");
                                        w.endElement("span");
                                        
                                    w.endElement("button");
                                    
                                    w.startElement("ul");
                                    w.addAttribute("class", "dropdown-menu");

                                        // Menu items are written directly into this dropdown-menu
                                        // ul, so renderMenu must emit only li elements.
                                        this.renderMenu(request, w, image, i);
                                        
                                    w.endElement("ul");
                                w.endElement("div");
                                
                            // This closes the caption div, then the thumbnail div and the li
                            // started for this image.
                            w.endElement("div");
                        w.endElement("div");
                    w.endElement("li");
                        
                // With a count that is not a multiple of four, for example 6 images, the last
                // row's ul and div are not closed in this loop but after it.
                if (c == 4) {
                        w.endElement("ul");

                    w.endElement("div");
                    c = 1;
                    
                } else {
                    c++;
                }    
                // i advances only after renderMenu has used it, so the first image's ids end in 0.
                i++;
            }
            
            // After 5 images c is 2, so this closes the row holding the single fifth image; after
            // 8 images c is back to 1 and every row was already closed in the loop.
            if (c != 1) {
                    w.endElement("ul");

                w.endElement("div");
            }
            
        } else {
            
            // Bootstrap's data-dismiss="alert" on the close button lets the user hide this notice;
            // the notice text is fixed English, not a message key.
            w.startElement("div");
            w.addAttribute("class", "alert alert-info");
            
                w.startElement("button");
                w.addAttribute("class", "close");
                w.addAttribute("data-dismiss", "alert");
                w.addAttribute("type", "button");
                w.addText("\u00ef\u00bf\u00bd");
                w.endElement("button");
                
                w.addText("No images to display");
                w.endElement("div");
        }
        
        
        return(EVAL_BODY_INCLUDE);
    }
    
    
    /**
     * Builds the dropdown for one image: a link to the imageManagerAnnotate action carrying
     * objectId and imageName, a script item that marks the image primary, a divider, and a script
     * item that deletes it. objectId is read from the image's own parameters, not from the
     * request. The script items get the ids header_i and image_i from the same i as doStartTag, so
     * the two methods must stay in step.
     */
    public void renderMenu(HttpServletRequest request, HtmlWriter w, Image image, int i) {
        
        String objectId = image.getParameter("objectId");
        String imageHandler = ImageManagerUtils.getImageHandlerClassName(request);
        String annotateUrl = ActionUtils.getActionURL(request, "imageManagerAnnotate");
        
        // This addParam returns the extended URL, so the result must be reassigned for the
        // parameter to be kept.
        annotateUrl = URLUtils.addParam(annotateUrl, "objectId", objectId);
        annotateUrl = URLUtils.addParam(annotateUrl, "imageName", image.getFileName());
        
        this.addMenuItem(w, annotateUrl, MessageUtils.getMessage(request, "tvc.core.imagemanager.edit.menu.action.annotate.label"));
        
        // Only the string values go through escapeJs; the id suffix is an int and cannot contain
        // quotes, so for i of 2 the last argument is simply 'header_2'.
        String primaryJs = "setPrimary('" + escapeJs(objectId) + "', '" + escapeJs(image.getFileName()) + "', '" + escapeJs(imageHandler) + "', '" + "header_" + i + "');";
        this.addJSMenuItem(w, primaryJs, MessageUtils.getMessage(request, "tvc.core.imagemanager.edit.menu.action.setprimary.label"));
        
        this.addMenuDivider(w);
        
        String deleteJs = "deleteImage('" + escapeJs(objectId) + "', '" + escapeJs(image.getFileName()) + "', '" + escapeJs(imageHandler) + "', '" + "image_" + i + "');";
        this.addJSMenuItem(w, deleteJs, MessageUtils.getMessage(request, "tvc.core.imagemanager.edit.menu.action.delete.label"));
    }
    
    
    public void addMenuDivider(HtmlWriter w) {
        w.startElement("li");
        w.addAttribute("class", "divider");
        w.endElement("li");
    }
    
    
    /**
     * The anchor has no href, so the item works only through its onClick script; the menuJS class
     * sets it apart from link items.
     */
    public void addJSMenuItem(HtmlWriter w, String js, String label) {
        
        w.startElement("li");
        
        w.startElement("a");
        w.addAttribute("class", "menuJS");
        w.addAttribute("onClick", js);
        w.addText(label);
        w.endElement("a");
        
        w.endElement("li");
    }
    
    
    /**
     * Unlike addJSMenuItem, this item navigates through a plain href and carries the class
     * menuAction.
     */
    public void addMenuItem(HtmlWriter w, String url, String label) {
        
        w.startElement("li");
        
        w.startElement("a");
        w.addAttribute("class", "menuAction");
        w.addAttribute("href", url);
        w.addText(label);
        w.endElement("a");
        
        w.endElement("li");
    }
    
    
    @Override
    public int doEndTag() throws JspException {
        // EVAL_PAGE lets the rest of the JSP page be processed after the tag.
        return(EVAL_PAGE);
    }
    
    
    // Escapes a value for use inside a single-quoted JavaScript string literal.
    private static String escapeJs(String value) {
        // A null input gives null, and the concatenation in renderMenu then puts the text null
        // inside the quotes.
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
                // Line breaks are not allowed inside a JavaScript string literal, so they are
                // written as \n and \r.
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                default: sb.append(ch);
            }
        }
        return sb.toString();
    }
}
