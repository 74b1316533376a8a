/*
 * JSP tag that renders the image flow page as a two-row table. The top row holds the viewer: a
 * Silverlight control given the flow id, or a coverflow of img elements, one per flow image, each
 * carrying its title and an optional content URL. The bottom row holds an iframe that starts on a
 * blank page. Its height fills whatever the top row leaves.
 */
package com.lantato.tvc.core.gui.imageflow.taglib;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.gui.imageflow.model.Image;
import com.lantato.tvc.core.gui.imageflow.model.ImageFlow;
import com.lantato.tvc.core.gui.imageflow.model.url.URLHandler;
import com.lantato.tvc.core.gui.imageflow.silverlight.Control;
import com.lantato.tvc.core.gui.util.Unit;
import com.lantato.tvc.core.gui.util.Value;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.log4j.Logger;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class RenderTag extends TagSupport {
	private static final Logger logger = Logger.getLogger(RenderTag.class);
	
	private static final long serialVersionUID = 1L;
	
	@Override
	public int doStartTag() throws JspException {
		HtmlWriter out = HtmlWriterFactory.newWriter(pageContext.getOut());
		HttpServletRequest req = (HttpServletRequest)pageContext.getRequest();
		ImageFlow flow = ImageFlow.lookup(pageContext);
		
		Value height = flow.getHeight();
		if (height == null) {
			// With no configured height the top row takes 35 percent.
			height = new Value(Unit.PERCENT, new BigDecimal("35"));
		}
		
		out.startElement("table");
		out.addAttribute("id", "imageflow-root");
		out.startElement("tbody");
		{
			out.startElement("tr");
			{
				out.startElement("td");
				out.addAttribute("id", "imageflow-top");
				out.addAttribute("style", "height:" + height.toString() + ";");
				
				switch (flow.getMode(req)) {
				case SILVERLIGHT:
					Map<String, String> params = new HashMap<String, String>();
					// The flow id is the only value passed to the Silverlight application, through
					// the control's initParams.
					params.put("ID", flow.getId());
					
					Control.render(out, "../tvc/core/imageflow/Lantato.ImageFlow.xap", params);
					break;
				case JS:
					// Raw, unescaped markup. The matching closing tags are written after the try
					// block, so they appear even if loading images fails.
					out.addText("<div class='content'><div class='wrapper'><div id='coverflow'>", false);
					try {
						// Without a URL handler, images get no contentURL attribute.
						URLHandler handler = flow.getDefinition().getURLHandler();

						for (Image image : flow.getImages()) {
							String url = null;
							if (handler != null) {
								// Each image's own parameters become the link's query parameters.
								url = handler.getURL(req.getContextPath(), image.getParameters());
							}
							
							out.startElement("img").addAttribute("class", "img").addAttribute("src", image.getURL()).addAttribute("imageTitle", image.getTitle());
							if (url != null) {
								out.addAttribute("contentURL", url);
							}
						}
					} catch (TVCException e) {
						// A TVCException is logged and the coverflow keeps whatever images were
						// written before the failure.
						logger.error(e,e);
					}
					
					out.addText("</div></div><div id='imageCaption'></div><div id='slider'></div></div>", false);
					break;
				}
				out.endElement("td");
			}
			out.endElement("tr");
			
			out.startElement("tr");
			{
				out.startElement("td");
				out.addAttribute("id", "imageflow-bottom");
				if (height.getUnit() == Unit.PERCENT) {
					// A top height of 100% leaves the bottom row at 0px. Because intValue
					// truncates, 100.5% also takes this branch.
					if (height.getValue().intValue() == 100) {
						out.addAttribute("style", "height:0px;");
					} else {
						// Otherwise the bottom row takes the remainder, for example 35% on top
						// leaves 100 - 35 = 65%.
						BigDecimal bottomHeight = new BigDecimal("100").subtract(height.getValue());
						out.addAttribute("style", "height:" + bottomHeight.toString() + "%;");
					}
				} else {
					// A non-percent top height cannot be subtracted from 100%, so the bottom row
					// is given 100%.
					out.addAttribute("style", "height:100%;");
				}
				
				out.startElement("iframe");
				{
					out.addAttribute("id", "imageflow-content");
					out.addAttribute("src", "../tvc/core/tvcBlank.jsp");
					out.addAttribute("frameborder", "0");
				}
				out.endElement("iframe");
				out.endElement("td");
			}
			out.endElement("tr");
		}
		out.endElement("tbody");
		out.endElement("table");

		// The tag's body is never evaluated.
		return SKIP_BODY;
	}
}
