/*
 * JSP tag that writes the script, style and theme resources needed by the image flow's current
 * mode. It looks up the flow on the page, asks it for the mode of this request, and hands the
 * matching fixed resource list to ResourceUtils.
 */
package com.lantato.tvc.core.gui.imageflow.taglib;

import com.lantato.tvc.core.gui.imageflow.model.ImageFlow;
import com.lantato.tvc.core.gui.imageflow.model.Mode;
import com.lantato.tvc.core.gui.resource.JavaScriptRef;
import com.lantato.tvc.core.gui.resource.Resource;
import com.lantato.tvc.core.gui.resource.ResourceUtils;
import com.lantato.tvc.core.gui.resource.StyleSheetRef;
import com.lantato.tvc.core.gui.resource.ThemeArtifact;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class RenderResourcesTag extends TagSupport {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Resources for the Silverlight viewer: its two scripts and the image-flow theme artifact.
	 */
	private static final Resource[] SILVERLIGHT = new Resource[] {
		new JavaScriptRef("/tvc/core/imageflow/Silverlight.js"),
		new JavaScriptRef("/tvc/core/imageflow/viewer.js"),
		new ThemeArtifact("image-flow"),
	};
	
	/**
	 * Resources for the script-based coverflow: theme, two style sheets and the scripts. jquery.js
	 * is listed before app.js, jquery-ui.js and the plugin scripts that follow it.
	 */
	private static final Resource[] JS = new Resource[] {
		new ThemeArtifact("image-flow"),
		new StyleSheetRef("/tvc/core/styles/jquery-ui-lightness/jquery-ui.css"),
		new StyleSheetRef("/tvc/core/imageflow/js/imageflow.css"),
		new JavaScriptRef("/tvc/core/scripts/jquery.js"),
		new JavaScriptRef("/tvc/core/imageflow/js/app.js"),
		new JavaScriptRef("/tvc/core/scripts/jquery-ui.js"),
		new JavaScriptRef("/tvc/core/imageflow/js/jquery.mousewheel.min.js"),
		new JavaScriptRef("/tvc/core/imageflow/js/reflection.js"),
		new JavaScriptRef("/tvc/core/imageflow/js/sylvester.js"),
		new JavaScriptRef("/tvc/core/imageflow/js/transformie.js"),
		new JavaScriptRef("/tvc/core/imageflow/js/ui.coverflow.js"),
	};
	
	@Override
	public int doStartTag() throws JspException {
		HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
		HtmlWriter writer = HtmlWriterFactory.newWriter(pageContext.getOut());
		// The flow is used without a null check, so it must already be available to this page.
		ImageFlow flow = ImageFlow.lookup(pageContext);
		Mode mode = flow.getMode(request);
		
		// The switch has no default, so a mode other than these two writes no resources.
		switch (mode) {
		case SILVERLIGHT:
			ResourceUtils.renderResources(request, writer, SILVERLIGHT);
			break;
		case JS:
			ResourceUtils.renderResources(request, writer, JS);
			break;
		}
		
		// The tag's body is never evaluated.
		return SKIP_BODY;
	}
}
