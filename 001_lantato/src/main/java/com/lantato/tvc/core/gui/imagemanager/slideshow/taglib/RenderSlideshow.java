/*
 * Renders a Galleria slideshow as HTML and script from the "images" and "thumbs" request
 * attributes. doStartTag fills the default settings and writes one link per full-size image with
 * its thumbnail, or an info alert when there are none. It then appends a script that configures
 * Galleria, where each option comes from getSetting and a non-blank request parameter of the same
 * name overrides the default. The gallery div starts hidden, and the script clears its style once
 * Galleria is ready.
 */
package com.lantato.tvc.core.gui.imagemanager.slideshow.taglib;

import com.lantato.tvc.core.gui.imageflow.model.Image;
import com.lantato.tvc.core.gui.imagemanager.util.ImageManagerUtils;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.io.FileSize;
import com.lantato.tvc.core.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Render a slideshow from the images and thumbnails in the request.
 */
public class RenderSlideshow extends TagSupport {

    private static final long serialVersionUID = 1L;
    
    /**
     * Holds option values already written as script literals (strings quoted, as in 'fade'),
     * because getSetting's result goes into the script unchanged.
     */
    private final Map<String,String> defaultSettings = new HashMap<String,String>();
    
    @Override
    public int doStartTag() throws JspException {

        // Refilled on every start tag; put replaces existing keys, so a reused tag instance keeps
        // the same ten defaults.
        loadDefaultSettings();
        
        HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
        JspWriter writer = pageContext.getOut();
        HtmlWriter w = HtmlWriterFactory.newWriter(writer);

        // get images and map existing fullsize and thumbnail images
        Image[] images = (Image[])request.getAttribute("images");
        Image[] thumbs = (Image[])request.getAttribute("thumbs");
        // Keyed by the thumbnail's file name without suffix; when two thumbnails share that key,
        // the later one in the array wins.
        Map<String,Image> thumbMap = new HashMap<String,Image>();
        if(thumbs != null && thumbs.length > 0) {
            for(Image thumb : thumbs) {
                String fnws = ImageManagerUtils.fileNameWithoutSuffix(thumb.getFileName());
                thumbMap.put(fnws, thumb);
            }
        }

        if(images != null && images.length > 0) {
            w.startElement("div");
            w.addAttribute("id", "galleria");
            // Hidden so the bare links are not shown before Galleria builds the gallery; the
            // script's Galleria.ready callback clears this style.
            w.addAttribute("style", "visibility:hidden;");

            // add images to the slideshow
            for(Image i : images) {

                // create an entry for the fullsize image hidden by default
                w.startElement("a");
                w.addAttribute("href", i.getURL());
                w.startElement("img");
                w.addAttribute("data-title", i.getFileName());
                // The caption is the full-size image's size as FileSize formats it for display.
                FileSize fc = new FileSize(i.getFileSize());
                w.addAttribute("data-description", fc.getDisplayValue());
                String fnws = ImageManagerUtils.fileNameWithoutSuffix(i.getFileName());
                // A full-size image without a thumbnail of the same base name uses its own URL
                // as the preview.
                Image thumb = thumbMap.get(fnws);
                w.addAttribute("src", thumb != null ? thumb.getURL() : i.getURL());
                w.endElement("a");
            }

            w.endElement("div"); 
        } 
        
        // else there are no images, write nice message and disable slideshow
        else {
            w.startElement("div");
            w.addAttribute("class","alert alert-info");
            w.startElement("button");
            w.addAttribute("class","close");
            w.addAttribute("data-dismiss","alert");
            w.addAttribute("type","button");
            w.addText("\u00ef\u00bf\u00bd");
            w.endElement("button");
            w.addText("No images to display");
            w.endElement("div");
        }

        // Written in both branches; the script checks for #galleria first, so after the alert
        // branch it does nothing.
        renderGalleriaJS(request, w);
               
        // Any body of the tag is output after the slideshow markup.
        return TagSupport.EVAL_BODY_INCLUDE;
    }
    
    /**
     * Load default settings
     */
    public void loadDefaultSettings() {
        defaultSettings.put("transition", "'fade'");
        defaultSettings.put("responsive", "true");
        defaultSettings.put("imageCrop", "false");
        defaultSettings.put("thumbCrop", "true");
        defaultSettings.put("maxScaleRatio", "3");
        defaultSettings.put("height", "0.5625");
        defaultSettings.put("width", "'auto'");
        defaultSettings.put("thumbnails", "true");
        defaultSettings.put("showCounter", "true");
        defaultSettings.put("lightbox", "true");
    }
    
    /**
     * Render the configuration for the galleria image slideshow
     */
    public void renderGalleriaJS(HttpServletRequest request, HtmlWriter w) {
        // add image slideshow library functionality
        w.startElement("script"); 
        
        w.addText("$(document).ready(function() {", false);
        
        w.addText("if($('#galleria').length != 0) {", false);
        
        // The current time is appended as a query parameter so the theme URL differs on each page
        // load.
        w.addText("var t = new Date().getTime();", false);
        
        w.addText("Galleria.loadTheme('../tvc/core/imagemanager/styles/galleria/galleria.classic.min.js?t=' + t);", false);
        w.addText("Galleria.run('#galleria');", false);
        // Every option value is inserted as raw script text, which is why getSetting must return
        // script literals.
        w.addText("Galleria.configure({", false);
        
        w.addText("transition: " + getSetting(request, "transition") + ",",false);
        w.addText("responsive: " + getSetting(request, "responsive") + ",",false);
        w.addText("imageCrop: " + getSetting(request, "imageCrop") + ",",false);
        w.addText("thumbCrop: " + getSetting(request, "thumbCrop") + ",",false);
        w.addText("maxScaleRatio: " + getSetting(request, "maxScaleRatio") + ",",false);
        w.addText("height: " + getSetting(request, "height") + ",",false);
        w.addText("width: " + getSetting(request, "width") + ",",false);
        w.addText("thumbnails: " + getSetting(request, "thumbnails") + ",",false);
        w.addText("showCounter: " + getSetting(request, "showCounter") + ",",false);
        w.addText("lightbox: " + getSetting(request, "lightbox") + "",false);
        
        w.addText("});", false);
        w.addText("Galleria.ready(function() {", false);

        w.addText("$('#galleria').attr(\'style\', \'\');", false);
        
        w.addText("});", false);
        
        w.addText("}", false);
        
        w.addText("});", false);
        
        w.endElement("script");
    }
    
    /**
     * Load a setting from the request or get it from the default settings
     */
    public String getSetting(HttpServletRequest request, String setting) {
        // Example: with no transition parameter the default 'fade' is used; with transition=slide
        // the request value becomes 'slide'.
        String value = request.getParameter(setting);
        if(StringUtils.isOnlyWhitespaceOrEmpty(value)) {
            value = defaultSettings.get(setting);
        }
        else {
            value = toScriptLiteral(value);
        }
        return value;
    }
    
    /**
     * Write a setting value as a script literal: booleans and numbers as they
     * are, anything else as a quoted string.
     */
    private static String toScriptLiteral(String value) {
        String v = value.trim();
        // Example: "3", "-0.5" and "true" pass through unchanged, while slide becomes 'slide'.
        if(v.matches("true|false|-?\\d+(\\.\\d+)?|-?\\.\\d+")) {
            return v;
        }
        // One pair of matching outer quotes is removed first, so 'slide' is not quoted twice.
        if(v.length() >= 2 && ((v.startsWith("'") && v.endsWith("'")) || (v.startsWith("\"") && v.endsWith("\"")))) {
            v = v.substring(1, v.length() - 1);
        }
        StringBuilder sb = new StringBuilder("'");
        for(int i = 0; i < v.length(); i++) {
            char c = v.charAt(i);
            if((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ' || c == '.' || c == '-' || c == '_') {
                sb.append(c);
            }
            else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.append('\'').toString();
    }
    
    @Override
    public int doEndTag() throws JspException {
        // Continues with the rest of the page.
        return TagSupport.EVAL_PAGE;
    }
}
