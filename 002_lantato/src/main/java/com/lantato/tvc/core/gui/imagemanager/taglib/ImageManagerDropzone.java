/*
 * Writes the image upload drop area: a div with id dropzone and a well style that holds a
 * localized prompt paragraph, followed by a reference to the dropzone JavaScript resource. The
 * markup comes before the script reference, so the element is already in the page when the script
 * is included.
 */
package com.lantato.tvc.core.gui.imagemanager.taglib;

import com.lantato.tvc.core.gui.resource.JavaScriptRef;
import com.lantato.tvc.core.gui.resource.ResourceUtils;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.util.MessageUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

public class ImageManagerDropzone extends TagSupport
{

	private static final long serialVersionUID = 1L;

	@Override
	public int doStartTag() throws JspException
	{
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		JspWriter writer = pageContext.getOut();
		HtmlWriter w = HtmlWriterFactory.newWriter(writer);

		w.startElement("div");
		// The id dropzone is the only hook the emitted markup gives the client script to find this
		// element.
		w.addAttribute("id", "dropzone");
		w.addAttribute("class", "well well-large");
		w.startElement("p");
		w.addText(MessageUtils.getMessage(request, "tvc.office.label.DropZone"));
		w.endElement("p");
		w.endElement("div");

		ResourceUtils.renderResources(request, w, new JavaScriptRef("/tvc/core/imagemanager/scripts/tvcImageManagerDropzone.js"));

		// Any body content of the tag is rendered after the drop area and the script reference.
		return Tag.EVAL_BODY_INCLUDE;
	}

	
}
