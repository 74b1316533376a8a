/*
 * Renders the image annotation editor as a JSP tag. doStartTag reads objectId and imageName from
 * the request, writes a toolbar of btn-toolbar/btn-group buttons, then writes a script that calls
 * loadAnnotation when the document is ready. renderToolbarIcon produces each button, and its
 * onClick runs a named client-side function. The load, save and view calls pass the object id,
 * image name and image handler class name as single-quoted string arguments, and each of those
 * values goes through escapeJs first.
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
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public class Annotate extends TagSupport
{

    private static final long serialVersionUID = 1L;

    @Override
    public int doStartTag() throws JspException
    {
        HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
        // Either parameter may be absent and so null; escapeJs then writes the text null, so the
        // client receives the string 'null' rather than an empty value.
        String objectId = request.getParameter("objectId");
        String imageName = request.getParameter("imageName");

        JspWriter writer = pageContext.getOut();
        HtmlWriter w = HtmlWriterFactory.newWriter(writer);

        // The toolbar is written before the loader script, so the buttons are already in the
        // markup when the script block appears.
        renderToolbar(request, w, objectId, imageName, ImageManagerUtils.getImageHandlerClassName(request));
        renderAnnotationLoader(w, objectId, imageName, ImageManagerUtils.getImageHandlerClassName(request));
        // The tag's body content is rendered after the toolbar and the script.
        return Tag.EVAL_BODY_INCLUDE;

    }

    public void renderAnnotationLoader(HtmlWriter w, String objectId, String imageName, String imageHandler)
    {
        // The script body wraps the call in a jQuery-style ready callback, so loadAnnotation runs
        // only after the page has been parsed.
        w.startElement("script");

        w.addText("$(document).ready(function() {", false);
        // Builds a call such as loadAnnotation('1.2', 'a.png', 'H') for objectId 1.2, imageName
        // a.png and handler H.
        w.addText("loadAnnotation('" + escapeJs(objectId) + "', '" + escapeJs(imageName) + "', '"
                + escapeJs(imageHandler) + "')", false);
        w.addText("});", false);

        w.endElement("script");

    }

    public void renderToolbar(HttpServletRequest request, HtmlWriter w, String objectId, String imageName,
            String imageHandler)
    {

        // The outer toolbar div holds three button groups, in order: shape tools, the delete
        // action, and the save and view actions. Every startElement below must be matched by an
        // endElement, or the groups nest wrongly.
        w.startElement("div");
        w.addAttribute("class", "btn-toolbar");

        // ---------------------------------
        // Annotation shapes
        // ---------------------------------

        w.startElement("div");
        // The shape buttons call no-argument client functions, so they need no request data
        // besides the localized tooltip.
        w.addAttribute("class", "btn-group");

        // ---------------------------------
        // Text button
        // ---------------------------------

        renderToolbarIcon(w, "annotateText", "icon-font", "addText()", MessageUtils.getMessage(request,
                "tvc.core.imagemanager.annotate.toolbar.action.text.label"));

        // ---------------------------------
        // Arrow button
        // ---------------------------------

        renderToolbarIcon(w, "annotateArrow", "icon-arrow-right", "addArrow()", MessageUtils.getMessage(request,
                "tvc.core.imagemanager.annotate.toolbar.action.arrow.label"));

        // ---------------------------------
        // Double sided Arrow button
        // ---------------------------------

        renderToolbarIcon(w, "annotateDoubleSidedArrow", "icon-resize-horizontal", "addDoubleSidedArrow()", MessageUtils
                .getMessage(request, "tvc.core.imagemanager.annotate.toolbar.action.doublesidedarrow.label"));

        // ---------------------------------
        // Rectangle button
        // ---------------------------------

        renderToolbarIcon(w, "annotateRectangle", "icon-stop", "addRectangle()", MessageUtils.getMessage(request,
                "tvc.core.imagemanager.annotate.toolbar.action.rectangle.label"));

        // ---------------------------------
        // Line button
        // ---------------------------------

        renderToolbarIcon(w, "annotateLine", "icon-minus", "addLine()", MessageUtils.getMessage(request,
                "tvc.core.imagemanager.annotate.toolbar.action.line.label"));

        // ---------------------------------
        // Dash Line button
        // ---------------------------------

        renderToolbarIcon(w, "annotateDashedLine", "icon-tvc-dashline", "addDashLine()", MessageUtils.getMessage(
                request, "tvc.core.imagemanager.annotate.toolbar.action.dashline.label"));

        // ---------------------------------
        // Stroked Rectangle button
        // ---------------------------------

        renderToolbarIcon(w, "annotateRectangle", "icon-tvc-strokerect", "addStrokeRectangle()", MessageUtils.getMessage(
                request, "tvc.core.imagemanager.annotate.toolbar.action.strokedrectangle.label"));

        // ---------------------------------
        // Circle button
        // ---------------------------------

        renderToolbarIcon(w, "annotateCircle", "icon-tvc-circle", "addCircle()", MessageUtils.getMessage(request,
                "tvc.core.imagemanager.annotate.toolbar.action.circle.label"));

        // ---------------------------------
        // Quadratic Curve button
        // ---------------------------------

        renderToolbarIcon(w, "annotateQuadraticCurve", "icon-tvc-quadraticcurve", "addQuadraticCurve()", MessageUtils
                .getMessage(request, "tvc.core.imagemanager.annotate.toolbar.action.quadraticcurve.label"));

        w.endElement("div");

        // ---------------------------------
        // Modification actions
        // ---------------------------------

        w.startElement("div");
        // This group holds only the delete action, which acts on the object currently selected on
        // the client.
        w.addAttribute("class", "btn-group");

        // ---------------------------------
        // Delete
        // ---------------------------------

        renderToolbarIcon(w, "annotateDelete", "icon-trash", "deleteSelectedObject()", MessageUtils.getMessage(request,
                "tvc.core.imagemanager.annotate.toolbar.action.delete.label"));

        w.endElement("div");

        // ---------------------------------
        // View actions
        // ---------------------------------

        w.startElement("div");
        w.addAttribute("class", "btn-group");

        // ---------------------------------
        // Save
        // ---------------------------------

        renderToolbarIcon(w, "annotateSave", " icon-hdd", "saveAnnotation('" + escapeJs(objectId) + "', '"
                + escapeJs(imageName) + "', '" + escapeJs(imageHandler) + "')", MessageUtils.getMessage(request,
                "tvc.core.imagemanager.annotate.toolbar.action.save.label"));

        // ---------------------------------
        // View
        // ---------------------------------
        StringBuilder viewActionUrl = new StringBuilder();
        // The view URL starts from the image manager action URL with the request's parameters, and
        // imageName is appended with URLUtils.addParam. The whole URL is then escaped as a single
        // string argument to viewAnnotation.
        viewActionUrl.append(ImageManagerUtils.getActionUrlWithParams(request, "/imageManagerViewAnnotation"));
        URLUtils.addParam(viewActionUrl, "imageName", imageName);

        // viewAnnotation takes four arguments: object id, image name, view URL and image handler,
        // in that order.
        renderToolbarIcon(w, "annotateView", "  icon-picture", "viewAnnotation('" + escapeJs(objectId) + "', '"
                + escapeJs(imageName) + "', '" + escapeJs(viewActionUrl.toString()) + "', '"
                + escapeJs(imageHandler) + "')", MessageUtils.getMessage(request,
                "tvc.core.imagemanager.annotate.toolbar.action.view.label"));

        w.endElement("div");

        // Closes the outer btn-toolbar div opened at the start of renderToolbar.
        w.endElement("div");

    }

    /**
     * Writes one button containing an i element that carries the icon class; the localized tooltip
     * text goes into the title attribute.
     */
    public void renderToolbarIcon(HtmlWriter w, String id, String iconClass, String jsAction, String toolTip)
    {
        UserAgentDetector uad = UserAgentDetector.get(pageContext);
        w.startElement("button");
        w.addAttribute("id", id);
        w.addAttribute("rel", "tooltip");
        w.addAttribute("title", toolTip);
        // Only non-mobile user agents get the tvcToolTip class; mobile agents get the plain btn
        // class without that tooltip marker.
        if (!uad.isMobile()) {
        	w.addAttribute("class", "btn tvcToolTip");
        } else {
        	w.addAttribute("class", "btn");
        }
        w.addAttribute("type", "submit");
        w.addAttribute("onClick", jsAction);
        w.startElement("i");
        w.addAttribute("class", iconClass);
        w.endElement("i");
        w.endElement("button");

    }

    @Override
    public int doEndTag() throws JspException
    {
        // Lets the rest of the JSP page be evaluated after the tag.
        return Tag.EVAL_PAGE;
    }

    /**
     * Escapes a value for use inside a single quoted JavaScript string literal.
     */
    private static String escapeJs(String value)
    {
        // A null value becomes the four characters null, so inside the surrounding quotes the
        // script gets the string 'null', not a JavaScript null.
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length());
        // Each character is handled exactly once, so escapes are never applied twice. For example,
        // a'b\c becomes a\'b\\c.
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '\\':
                    sb.append("\\\\");
                    break;
                case '\'':
                    sb.append("\\'");
                    break;
                case '"':
                    sb.append("\\\"");
                    break;
                // Angle brackets become unicode escapes, so a value containing </script> cannot
                // close the enclosing script element while the JavaScript string keeps the same
                // characters.
                case '<':
                    sb.append("\\u003c");
                    break;
                case '>':
                    sb.append("\\u003e");
                    break;
                // A raw line break inside a single-quoted literal is a JavaScript syntax error, so
                // CR and LF are written as escape sequences.
                case '\n':
                    sb.append("\\n");
                    break;
                case '\r':
                    sb.append("\\r");
                    break;
                default:
                    sb.append(c);
            }
        }
        return sb.toString();
    }
}
