/*
 * Renders the reference document field from the handler's cell, writing nothing unless the cell's
 * first value is "true". It writes a container with a drop-zone form whose upload URL is
 * checkinAndConnect and whose refresh URL reloads the panel form in compact mode. The first two
 * documents each get a clickable entry submitting a hidden download form, and a count link is
 * written when more than two exist. getHeadResources adds the script and style files the generated
 * markup is written with.
 */
package com.lantato.tvc.core.gui.toppanel.form.builtin;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.actions.AEFSmallIconAction;
import com.lantato.tvc.core.gui.resource.JavaScriptRef;
import com.lantato.tvc.core.gui.resource.Resource;
import com.lantato.tvc.core.gui.resource.StyleSheetRef;
import com.lantato.tvc.core.gui.toppanel.TopPanel;
import com.lantato.tvc.core.gui.toppanel.form.TopPanelForm;
import com.lantato.tvc.core.gui.toppanel.form.builtin.TopPanelReferenceDocumentHandler.Document;
import com.lantato.tvc.core.gui.toppanel.form.builtin.TopPanelReferenceDocumentHandler.ReferenceDocumentCell;
import com.lantato.tvc.core.gui.toppanel.form.render.DefaultFieldCellRenderer;
import com.lantato.tvc.core.gui.toppanel.form.render.FieldRenderContext;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * This java file will render the Reference document tab in extended header.
 * 
 * 
 */
public class TopPanelReferenceDocumentRenderer extends DefaultFieldCellRenderer {

	private static final Logger logger = Logger
			.getLogger(TopPanelReferenceDocumentRenderer.class);

	private static final String REFERENCE_DOCUMENTS = "tvc.core.categoryTopPanel.label.referenceDocuments";

	/**
	 * Tab name used when the ReferenceDocumentCommand setting is blank.
	 */
	private static final String DEFAULT_REFERENCE_DOCUMENTS_TAB = "ReferenceDocuments";

	/**
	 * Same setting the handler parses into a command map; here its whole raw text is passed on as
	 * the tab name.
	 */
	private static final String REFERENCE_DOCUMENTS_COMMAND = "ReferenceDocumentCommand";

	private static final String SHOW_ONLY_ICON = "ShowOnlyIcon";

	private static final String SHOW_ONLY_TITLE = "ShowOnlyTitle";

	/**
	 * Parent resources come first so the custom files follow the defaults; a null parent list is
	 * tolerated.
	 */
	@Override
	public List<Resource> getHeadResources(FieldRenderContext ctx) {
		List<Resource> resources = new ArrayList<Resource>();

		// Add default resources
		List<Resource> parentResources = super.getHeadResources(ctx);

		if (parentResources != null) {
			resources.addAll(parentResources);
		}

		// Custom JS and CSS
		resources.add(new JavaScriptRef(
				"/tvc/core/toppanel/scripts/tvcCategoryTopPanel.js"));

		resources
				.add(new JavaScriptRef(
						"/tvc/core/imagemanager/scripts/bootstrap/bootstrap.min.js"));

		resources
				.add(new JavaScriptRef(
						"/tvc/core/imagemanager/scripts/jquery-fileupload/vendor/jquery.ui.widget.js"));

		resources
				.add(new JavaScriptRef(
						"/tvc/core/toppanel/scripts/tvcTopPanelFileDrop.js"));

		resources
				.add(new StyleSheetRef(
						"/tvc/core/imagemanager/styles/bootstrap/bootstrap.min.css"));
		resources
				.add(new StyleSheetRef(
						"/tvc/core/imagemanager/styles/bootstrap/bootstrap-responsive.min.css"));

		resources
				.add(new StyleSheetRef(
						"/tvc/core/themes/common/styles/tvcTopPanelFileDrop.css"));

		return resources;
	}

	@Override
	public void renderFieldValues(FieldRenderContext ctx) {

		ReferenceDocumentCell cell = (ReferenceDocumentCell) ctx
				.getField().getValue();

		// docList is filled only when this flag is "true", so it is read only in the branch below.
		if (!StringUtils.isTrue(cell.getFirstValue().getValue())) {
			// show nothing
		} else {

			String relationship = cell.getRelationship();

			String command = cell.getCommand();

			String type = cell.getDocument();

			String policy = cell.getPolicy();

			String format = cell.getFormat();

			String vault = cell.getVault();

			ctx.getHtmlWriter().startElement("div")
					.addAttribute("class", "tvcHeaderContent document")
					.addAttribute("id", "tvcExtendedHeaderDocuments");

			// to add the document drop zone

			this.renderDropZone(ctx, type, policy, relationship, vault, format);

			Iterator<Document> itr = cell.getDocList().iterator();

			// Counts every document, but only indexes 0 and 1 are rendered, and the index also
			// names each entry's form.
			int count = 0;

			while (itr.hasNext()) {

				Document doc = (Document) itr.next();

				String docId = doc.getDocId();
				String docName = doc.getDocName();
				String docType = doc.getDocType();
				String docModified = doc.getDocModified();

				if (count < 2) {

					this.renderReferenceDocument(ctx, docId, docType, docName,
							docModified, count);

				}

				count++;
			}

			// The link appears only above two documents; for example five documents give two
			// entries plus a link reading "5" followed by the message text.
			if (count > 2) {

				this.renderReferenceDocumentLink(ctx, count, command);

			}

			ctx.getHtmlWriter().endElement("div");
		}

	}

	/**
	 * This method is to render the Document details as forms with submit
	 * button.
	 * 
	 * 
	 * @param ctx
	 * @param docId
	 * @param type
	 * @param name
	 * @param modified
	 * @param count
	 */
	public void renderReferenceDocument(FieldRenderContext ctx, String docId,
			String type, String name, String modified, int count) {

		// Both display flags default to false when the setting is missing.
		boolean showOnlyIcon = StringUtils.isTrue(ctx.getField().getColumn()
				.getSettings().getSetting(SHOW_ONLY_ICON), false);

		boolean showOnlyTitle = StringUtils.isTrue(ctx.getField().getColumn()
				.getSettings().getSetting(SHOW_ONLY_TITLE), false);

		String docTitle = name;

		// Unless ShowOnlyTitle is set, the modified value is appended in parentheses; for example
		// name "Spec" and modified "X" give "Spec(X)".
		if (!showOnlyTitle) {
			docTitle = docTitle + "(" + modified + ")";
		}

		String iconURL = null;

		// On failure the icon URL stays null and the img element is still written.
		try {
			iconURL = AEFSmallIconAction.getAEFSmallIconURL(ctx.getRequest(),
					type);
		} catch (TVCException e) {
			logger.error("Error in icon url for type " + type, e);
		}

		// Ids form_0 and form_1 are unique only within this field, and the onClick handler locates
		// the form by that id through jQuery.
		String formName = "form_" + Integer.toString(count);

		ctx.getHtmlWriter()
				.startElement("span")
				.addAttribute("class", "tvcExtendedHeader tvcDocument")
				.addAttribute("onmouseover", "this.style.color='#04A3CF';")
				.addAttribute("onmouseout", "this.style.color='#000';")
				.addAttribute("onClick",
						"$('#" + formName + "').submit();");

		// The hidden form sits inside the clickable span so one click on the span submits it.
		this.createFormELement(ctx, formName, docId, name);

		ctx.getHtmlWriter()
				.startElement("img").addAttribute("src", iconURL)
				.endElement("img");

		if (!showOnlyIcon) {
			ctx.getHtmlWriter().startElement("span")
					.addAttribute("title", docTitle)
					.addAttribute("class", "tvcDocumentName")
					.addText(docTitle).endElement("span");
		}

		ctx.getHtmlWriter().endElement("span");
	}

	/**
	 * @param ctx
	 * @param formName
	 * @param docId
	 * @param docName
	 */
	private void createFormELement(FieldRenderContext ctx, String formName,
			String docId, String docName) {

		// Posts the document id and name as hidden inputs to the download action, targeting the
		// frame named hiddenFrame.
		String href = ActionUtils
				.getActionURL(ctx.getRequest(), "/downloadMultipleFiles");

		ctx.getHtmlWriter().startElement("form").addAttribute("id", formName)
				.addAttribute("target", "hiddenFrame").addAttribute("action",
						href)
				.addAttribute("target", "hiddenFrame")
				.startElement("input").addAttribute("type", "hidden")
				.addAttribute("name", "objectId")
				.addAttribute("value", docId).startElement("input")
				.addAttribute("type", "hidden")
				.addAttribute("name", "object")
				.addAttribute("value", docName).endElement("input")
				.endElement("form");

	}

	/**
	 * This method is to render the Document link from expand.
	 * 
	 * @param ctx
	 * @param count
	 * @param command
	 */

	public void renderReferenceDocumentLink(FieldRenderContext ctx, int count,
			String command) {

		String referenceDocCommand = ctx.getField().getColumn().getSettings()
				.getSetting(REFERENCE_DOCUMENTS_COMMAND);

		// A blank setting falls back to the default tab name; otherwise its raw value, possibly a
		// full "key:command" list, is what gets passed.
		if (StringUtils.isBlank(referenceDocCommand)) {
			referenceDocCommand = DEFAULT_REFERENCE_DOCUMENTS_TAB;
		}

		String refDocuments = MessageUtils.getMessage(ctx.getRequest(),
				REFERENCE_DOCUMENTS);

		// Clicking calls selectReferenceDocumentTab with the handler's chosen command and the tab
		// name.
		ctx.getHtmlWriter()
				.startElement("span")
				.addAttribute("class", "tvcExtendedHeader")
				.startElement("span")
				.addAttribute("title", refDocuments)
				.addAttribute("class",
						"tvcExtendedHeader tvcDocumentCount")
				.addAttribute(
						"onClick",
						"javascript:selectReferenceDocumentTab('" + command
								+ "','" + referenceDocCommand + "');")
				.addText(count + " " + refDocuments).endElement("span")
				.endElement("span");
	}

	/**
	 * 
	 * This method is to render the Drag and drop tab in expand.
	 * 
	 * @param ctx
	 * @param type
	 * @param policy
	 * @param relationship
	 * @param vault
	 * @param format
	 */

	public void renderDropZone(FieldRenderContext ctx, String type,
			String policy, String relationship, String vault, String format) {

		// Get the object id of the form.
		String objectId = ctx.getForm().getObjectId();

		// Uses the form's object id, not a document id, so uploaded files are connected to the
		// object shown in the panel.
		String urlRefresh = getRefreshURL(ctx);

		String url = getOnClick(ctx, objectId, type, policy, relationship,
				vault, format);

		// The message is escaped before being placed inside a single-quoted JavaScript argument in
		// the ondrop handler.
		String errorMsg = MessageUtils.getMessage(ctx.getRequest(),
				"tvc.core.categoryTopPanel.filecheckin.error");

		// The ondrop handler receives the form id, drop area id, upload URL, refresh URL and error
		// text; dragover and dragleave both call fileDragHover on the same area.
		ctx.getHtmlWriter()
				.startElement("div").addAttribute("id", "headerDropZone")
				.addAttribute("class", "dropZone").startElement("form")
				.addAttribute("id", "tvcFormFileDrop")
				.addAttribute("action", url)
				.addAttribute("method", "post")
				.addAttribute("enctype", "multipart/form-data")
				.startElement("div").addAttribute("id", "divDrag")
				.addAttribute("class", "dropArea")
				.addAttribute(
						"ondrop",
						"fileSelectHandlerHeader(event, 'tvcFormFileDrop', "
								+ "'divDrag', "
								+ "'"
								+ url
								+ "', '"
								+ urlRefresh
								+ "', '"
								+ StringUtils.escapeJavaString(errorMsg)
								+ "')")
				.addAttribute("ondragover",
						"fileDragHover(event, 'divDrag')")
				.addAttribute("ondragleave",
						"fileDragHover(event, 'divDrag')")
				.startElement("br").addText("Drop").startElement("br")
				.addText("Files").startElement("br").addText("Here")
				.endElement("div").endElement("form").endElement("div");
	}

	/**
	 * This method will generate the check-in and connect action URL used by
	 * the drop zone form.
	 * 
	 * @param ctx
	 * @param objectId
	 * @param type
	 * @param policy
	 * @param relationship
	 * @param vault
	 * @param format
	 * @return
	 */
	private String getOnClick(FieldRenderContext ctx, String objectId,
			String type, String policy, String relationship, String vault,
			String format) {

		// Carries the relationship, object id, type, policy, vault and format that the handler
		// stored in the cell as request parameters.
		StringBuilder href = new StringBuilder();

		href.append(ActionUtils.getActionURL(ctx.getRequest(),
				"/checkinAndConnect"));

		URLUtils.addParam(href, "relationship", relationship);
		URLUtils.addParam(href, "objectId", objectId);
		URLUtils.addParam(href, "type", type);
		URLUtils.addParam(href, "policy", policy);
		URLUtils.addParam(href, "vault", vault);
		URLUtils.addParam(href, "format", format);

		return href.toString();

	}

	/**
	 * This method will generate the refresh URL that required for reloading the
	 * form once the document is successfully uploaded.
	 * 
	 * @param ctx
	 * @return
	 */
	private String getRefreshURL(FieldRenderContext ctx) {
		HttpServletRequest request = ctx.getRequest();
		TopPanel panel = ctx.getTopPanel();
		TopPanelForm form = ctx.getForm();

		StringBuilder url = new StringBuilder(128);
		// compactMode is always "true", and panel and form ids identify what to reload after a
		// successful upload.
		url.append(ActionUtils.getActionURL(request, "refreshTopPanelForm"));
		URLUtils.addParam(url, "panel", panel.getId());
		URLUtils.addParam(url, "form", form.getId());
		URLUtils.addParam(url, "compactMode", "true");

		return url.toString();

	}

}
