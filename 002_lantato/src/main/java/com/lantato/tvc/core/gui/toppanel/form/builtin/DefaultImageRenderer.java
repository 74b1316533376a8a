/*
 * Renders the image field of the top panel header as a drop zone. This is a multipart form that
 * posts to the image upload action, wired to the drag handlers in tvcTopPanelFileDrop.js.
 * renderFieldValues finds the marker value written by DefaultImageHandler and passes the value
 * after it, the image URL, to renderAction. With a URL the zone shows the image, linked to an
 * image manager popup; without one it shows a hint text. The drop handler also receives a refresh
 * URL with the panel id, the form id and compactMode=true.
 */
package com.lantato.tvc.core.gui.toppanel.form.builtin;

import com.lantato.tvc.core.gui.resource.JavaScriptRef;
import com.lantato.tvc.core.gui.resource.Resource;
import com.lantato.tvc.core.gui.resource.StyleSheetRef;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.toppanel.TopPanel;
import com.lantato.tvc.core.gui.toppanel.form.TopPanelForm;
import com.lantato.tvc.core.gui.toppanel.form.render.DefaultFieldCellRenderer;
import com.lantato.tvc.core.gui.toppanel.form.render.FieldRenderContext;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 *
 * A field renderer that renders the image drop zone in the top panel header section.
 */
public class DefaultImageRenderer extends DefaultFieldCellRenderer {
	/**
	 * This must equal the marker DefaultImageHandler writes, because renderFieldValues finds the
	 * image URL by comparing values to it.
	 */
	protected static final String IMAGEDROPZONE = "Image Drop Zone";

	/**
	 * This method renders JS and CSS references. It delegate the call to super class to get default resource reference
	 * associated with field. It also need to register various syles and JS which required for Category top panel.
	 * 
	 * @param ctx
	 *            An instance of {@link FieldRenderContext} object.
	 * @return Instance of {@link List} of {@link Resource}
	 */
	@Override
	public List<Resource> getHeadResources(final FieldRenderContext ctx) {

		// The parent's resources come first, then the category top panel script, the upload
		// scripts and the stylesheets, in that order.
		List<Resource> resources = new ArrayList<Resource>();

		// Giving precedence to the field attribute for CSS/JS definition.
		List<Resource> parentResources = super.getHeadResources(ctx);
		if (parentResources != null) {
			resources.addAll(parentResources);
		}

		// JS for category topp panel
		resources.add(new JavaScriptRef("/tvc/core/toppanel/scripts/tvcCategoryTopPanel.js"));

		resources.add(new JavaScriptRef("/tvc/core/imagemanager/scripts/bootstrap/bootstrap.min.js"));
		resources.add(new JavaScriptRef("/tvc/core/imagemanager/scripts/jquery-fileupload/vendor/jquery.ui.widget.js"));
		resources.add(new JavaScriptRef("/tvc/core/toppanel/scripts/tvcTopPanelFileDrop.js"));

		resources.add(new StyleSheetRef("/tvc/core/imagemanager/styles/bootstrap/bootstrap.min.css"));
		resources.add(new StyleSheetRef("/tvc/core/imagemanager/styles/bootstrap/bootstrap-responsive.min.css"));
		resources.add(new StyleSheetRef("/tvc/core/themes/common/styles/tvcTopPanelFileDrop.css"));

		return resources;
	}

	@Override
	public void renderFieldValues(final FieldRenderContext ctx) {
		// Each marker value is followed by the URL (possibly empty), which the inner next()
		// consumes, so the loop resumes after the pair.
		if (ctx.getField().getValue().hasValues()) {
			Iterator<CellValue> itr = ctx.getField().getValue().getValues();
			while (itr.hasNext()) {
				CellValue v = itr.next();
				if (IMAGEDROPZONE.equals(v.getValue())) {
					v = itr.next();
					try {
						renderAction(ctx, "imagedropzone", IMAGEDROPZONE, v.getValue());
					} catch (Exception e) {
						// A rendering error is printed and does not stop the loop or the trailing
						// br.
						e.printStackTrace();
					}
				}
			}
		}
		// A br element ends the field output whether or not a drop zone was rendered.
		ctx.getHtmlWriter().startElement("br");
	}

	private void renderAction(FieldRenderContext ctx, String iconId, String title, String url) throws Exception {
		HtmlWriter writer = ctx.getHtmlWriter();
		String objectId = ctx.getForm().getObjectId();
		// The upload URL serves both as the form action and as an argument to the drop handler, so
		// dropped files go to /imgPerformUpload for this object with getPrimary=true.
		String href = getOnClick(ctx, objectId);
		String urlRefresh = getRefreshURL(ctx);
		String errorMsg = MessageUtils.getMessage(ctx.getRequest(), "tvc.core.categoryTopPanel.filecheckin.error");

		writer.startElement("div");
		writer.addAttribute("id", "imageDropZone");
		writer.addAttribute("class", "tvcHeaderImage");
		writer.startElement("form").addAttribute("id", "imageFormDrag").addAttribute("action", href).addAttribute("method", "post")
				.addAttribute("enctype", "multipart/form-data");
		// The drop handler gets the form and zone ids, the upload URL, the refresh URL and the
		// Java-escaped error message as single-quoted JavaScript arguments.
		writer.startElement("div").addAttribute("id", "imageDivDrag")
				.addAttribute("ondrop", "fileSelectHandlerHeader(event, 'imageFormDrag', 'imageDropZone', '" + href + "', '" + urlRefresh + "', '" + StringUtils.escapeJavaString(errorMsg) + "')")
				.addAttribute("ondragover", "fileDragHover(event, 'imageDropZone')").addAttribute("ondragleave", "fileDragHover(event, 'imageDropZone')");

		// Drop area with the primary image, or an empty drop area with a hint text
		if (StringUtils.isNotBlank(url)) {
			// The class attribute lands on the imageDivDrag element, since no other element has
			// been started after it.
			writer.addAttribute("class", "dropAreaWithImage");
		} else {
			writer.addAttribute("class", "dropArea");
			writer.startElement("br").addText("Drop");
			writer.startElement("br").addText("Images");
			writer.startElement("br").addText("Here");

		}

		// Only with a URL is the image wrapped in a link; its onClick is built by String.format as
		// tvc.popup with the escaped edit URL, 600, 600 and true.
		if (StringUtils.isNotBlank(url)) {
			writer.startElement("a").addAttribute("href", "javascript:void(0);").addAttribute("onClick", String.format("javascript:tvc.popup('%s',%d,%d,%b);", StringUtils.escapeJavaString(getOnClickEdit(ctx, objectId)), 600, 600, true));
			writer.startElement("img").addAttribute("id", "divDropPrimaryImage").addAttribute("src", url).addAttribute("class", "dropImage").endElement("img");
			writer.endElement("a");
		}
		// Closes the elements in reverse order of opening: the drag div, the form, then the outer
		// drop zone div.
		writer.endElement("div");
		writer.endElement("form");
		writer.endElement("div");
	}

	private String getOnClick(FieldRenderContext ctx, String objectId) {
		StringBuilder href = new StringBuilder();
		href.append(ActionUtils.getActionURL(ctx.getRequest(), "/imgPerformUpload"));
		URLUtils.addParam(href, "objectId", objectId);
		URLUtils.addParam(href, "getPrimary", "true");
		return href.toString();

	}

	private String getOnClickEdit(FieldRenderContext ctx, String objectId) {
		StringBuilder href = new StringBuilder();
		href.append(ActionUtils.getActionURL(ctx.getRequest(), "/imageManagerEdit"));
		URLUtils.addParam(href, "objectId", objectId);
		return href.toString();
	}

	/**
	 * Builds the refreshTopPanelForm URL with this panel's id, this form's id and
	 * compactMode=true, so a handler reading compactMode, as RefreshForm does, picks the compact
	 * view.
	 */
	private String getRefreshURL(FieldRenderContext ctx) {
		HttpServletRequest request = ctx.getRequest();
		TopPanel panel = ctx.getTopPanel();
		TopPanelForm form = ctx.getForm();

		StringBuilder url = new StringBuilder(128);

		url.append(ActionUtils.getActionURL(request, "refreshTopPanelForm"));
		URLUtils.addParam(url, "panel", panel.getId());
		URLUtils.addParam(url, "form", form.getId());
		URLUtils.addParam(url, TopPanelForm.COMPACT_MODE, "true");
		return url.toString();
	}
}
