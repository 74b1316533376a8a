/*
 * Writes an upload control for the file uploader. With disposition "head", doStartTag writes the
 * head resources once per page and records that in a page attribute. Any other disposition,
 * including none, writes the control: a table listing the files the FileUploaderManager holds for
 * controlName, followed by the attach links. The head resources define the client globals and load
 * the client script. doFinally resets every attribute after each use, so a reused instance starts
 * from defaults.
 */
package com.lantato.tvc.core.taglib;

import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.html.io.HtmlWriterFactory;
import com.lantato.tvc.core.io.FileUploaderManager;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.ajax.AjaxEngine;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;
import javax.servlet.jsp.tagext.TryCatchFinally;

/**
 * Tag handler for the Ajax File Uploader control.
 */
public class FileUploaderControlTag extends TagSupport implements TryCatchFinally
{
	private static final long serialVersionUID = 1L;

	// Program resources
	private final static Logger logger = Logger.getLogger(FileUploaderControlTag.class);
	/**
	 * Page-scoped flag set by addHeadResources, so repeated head tags on one page write the
	 * resources only once.
	 */
	private static final String HEADER_RESOURCES_ADDED = "tvc.fileUploaderControlTag.headerResourcesAdded";
	/**
	 * The order matters: the whole array goes to the client as tvcFileUploadMessages in this
	 * order, and addControl reads index 2 (completed) and index 4 (remove) directly.
	 */
	private static String[] msgKeys = new String[] { "tvc.core.fileUpload.label.waitForCompletion",
			"tvc.core.fileUpload.label.cancelled", "tvc.core.fileUpload.label.completed",
			"tvc.core.fileUpload.label.uploading", "tvc.core.label.remove" };

	private String disposition;
	private String service;
	private String controlName;
	private int maxFileCount;
	private int pollInterval = 2000;

	public int doStartTag() throws JspException
	{
		// equalsIgnoreCase returns false for a null disposition, so an unset disposition takes the
		// control path.
		if ("head".equalsIgnoreCase(disposition))
		{
			if (!headResourcesAdded())
				addHeadResources();
		} else
		{
			if (!headResourcesAdded())
				logger.debug("Head resources has not been added!\n"
						+ "This is done, for example, by doing:"
						+ "<head>\n"
						+ "<core:fileUploadControl disposition='head'/>"
						+ "</head>");

			// Without the 'head' disposition the control itself is written
			HttpServletRequest req = (HttpServletRequest) pageContext.getRequest();
			// The file iterator is fetched before addControl runs its controlName check.
			addControl(HtmlWriterFactory.newWriter(pageContext.getOut()), req.getLocale(), getControlName(),
					getMaxFileCount(), FileUploaderManager.getInstance(req).getFiles(getControlName()));
		}
		return SKIP_BODY;
	}

	private static void addControl(HtmlWriter writer, Locale locale, String controlName, int maxFileCount,
			Iterator<FileUploaderManager.UploadedFile> itr) throws JspException
	{
		// An empty or whitespace controlName throws before any markup is written.
		if (StringUtils.isOnlyWhitespaceOrEmpty(controlName))
			throw new JspException("Missing attribute: 'controlName'");

		// Build container
		writer.startElement("div");

		// Add entries
		writer.startElement("table");
		// Writes the limit into the markup next to the entries table.
		writer.addAttribute("maxFileCount", maxFileCount);
		writer.addAttribute("id", "fu-fileEntries_" + controlName);
		writer.addAttribute("border", 0);
		writer.addAttribute("cellpadding", 2);
		writer.addAttribute("cellspacing", 0);

		writer.startElement("tbody");

		// Add uploaded files
		int count = 0;
		while (itr.hasNext())
		{
			FileUploaderManager.UploadedFile uf = itr.next();

			// Row ids are built from the file id, which lets the client find a row by that id.
			writer.startElement("tr").addAttribute("id", "fu-fileEntry_" + uf.getFileId()); // Add column for index
			// Shows a one-based index, so the first file is numbered "1.".
			writer.startElement("td").addAttribute("class", "fu-text", false).addText(Integer.toString(count + 1), false)
					.addText(".", false).endElement("td");

			// Add file
			writer.startElement("td").addAttribute("class", "fu-text", false).addAttribute("nowrap").addText(
					uf.getFileName()).startElement("input").addAttribute("type", "hidden").addAttribute("name",
					"fileId_" + controlName).addAttribute("value", uf.getFileId()).endElement("td");

			// Add message
			writer.startElement("td").addAttribute("nowrap").addAttribute("class", "fu-text", false).addAttribute("id",
					"fu-status_" + uf.getFileId()).addText("(").addText(
					MessageUtils.getMessage(locale, msgKeys[2])).addText(")").endElement("td");

			// Add remove 'button'
			writer.startElement("td").startElement("a").addAttribute(
					"href",
					"javascript:tvc.fileUploader.remove('" + StringUtils.escapeJavaString(controlName)
							+ "','" + StringUtils.escapeJavaString(uf.getFileId()) + "');",
					false).addAttribute("class", "fu-text fu-link", false).addText(
					MessageUtils.getMessage(locale, msgKeys[4])).endElement("a").endElement("td");

			writer.endElement("tr");
			count++;
		}
		writer.endElement("tbody");
		writer.endElement("table");

		// User ability to add more
		writer.startElement("table");
		// Writes the attach row only while the limit is not yet reached. With count 3 and
		// maxFileCount 3 no row is written. After doFinally, maxFileCount is -1, so a reused tag
		// with no maxFileCount set writes no attach row.
		if (count < maxFileCount)
		{
			writer.startElement("tr").startElement("td");

			// Attach 1 = no files, no 'another'
			writer.startElement("span");
			writer.addAttribute("class", "fu-text fu-link");
			// Both spans are always written, and exactly one is hidden. With count 0 the "attach"
			// span shows and "attach another" is hidden. With count 2 it is the other way round.
			if (count > 0)
				writer.addAttribute("style", "display:none;");
			writer.addAttribute("id", "fu-attach_" + controlName);
			writer.addAttribute("onclick", "tvc.fileUploader.attach('" + StringUtils.escapeJavaString(controlName)
					+ "',true)", false);
			writer.addText(MessageUtils.getMessage(locale, "tvc.core.fileUpload.label.attach"));
			writer.endElement("span");

			// Attach 2 = files, 'another'
			writer.startElement("span");
			writer.addAttribute("class", "fu-text fu-link");
			writer.addAttribute("id", "fu-attachAnother_" + controlName);
			if (count == 0)
				writer.addAttribute("style", "display:none;");
			writer.addAttribute("onclick", "tvc.fileUploader.attach('" + StringUtils.escapeJavaString(controlName)
					+ "',false)", false);
			writer.addText(MessageUtils.getMessage(locale, "tvc.core.fileUpload.label.attachAnother"));
			writer.endElement("span");

			// Add cell add and row
			writer.endElement("td").endElement("tr");
		}
		writer.endElement("table");

		// Finish container
		writer.endElement("div");

		// Done
		writer.finish();
	}

	private void addHeadResources()
	{
		HttpServletRequest request = (HttpServletRequest) pageContext.getRequest();
		HtmlWriter writer = HtmlWriterFactory.newWriter(pageContext.getOut());

		// Add AJAX resources
		try
		{
			// The AJAX client code is written for getService(), which defaults to "fileUploader".
			// An IOException is only logged, and the rest of the head resources is still written.
			AjaxEngine.writeClientJs(request, writer, getService());
		} catch (IOException e)
		{
			logger.error(e, e);
		}

		writer.startElement("style");
		writer.addAttribute("type", "text/css");
		writer.addText(".fu-text {\n" + "font-size:8pt;\n" + "font-family:Verdana,Arial,Helvetica,sans-serif;\n"
				+ "white-space:pre;\n" + "}\n" + ".fu-link {\n" + "cursor:pointer;\n" + "color:blue;\n"
				+ "text-decoration:underline;\n" + "}", false);
		writer.endElement("style");

		writer.startElement("script");
		writer.addAttribute("type", "text/javascript");
		// Gives the client script the upload action URL, escaped for use inside a quoted
		// JavaScript string.
		writer.addText(
				"var tvcFileUploadTargetURL = '"
						+ StringUtils.escapeJavaString(ActionUtils.getActionURL(request, "/uploadFile"))
						+ "';",
				false);
		// getPollInterval applies a floor of 100, so a value of 50 is written as 100.
		writer.addText("var tvcFileUploadPollInterval = " + getPollInterval() + ";", false);
		StringBuffer msg = new StringBuffer();
		msg.append("var tvcFileUploadMessages = [");
		for (int i = 0; i < msgKeys.length; i++)
		{
			if (i > 0)
				msg.append(",");
			msg.append("\"");
			// The labels here are resolved through the pageContext, while addControl resolves them
			// with the request locale.
			msg.append(StringUtils.escapeJavaString(MessageUtils.getMessage(pageContext, msgKeys[i])));
			msg.append("\"");
		}
		msg.append("];");
		writer.addText(msg.toString(), false);
		writer.endElement("script");

		writer.startElement("script");
		writer.addAttribute("type", "text/javascript");
		writer.addAttribute("src", RequestUtils.getAbsoluteURL(request, "/tvc/core/scripts/tvcFileUploaderControl.js"));
		writer.endElement("script");

		writer.finish();
		// Set only after finish(), so headResourcesAdded becomes true only once the resources have
		// been written.
		pageContext.setAttribute(HEADER_RESOURCES_ADDED, Boolean.TRUE);
	}

	private boolean headResourcesAdded()
	{
		// The == reference check works because addHeadResources stores the Boolean.TRUE instance
		// itself.
		return pageContext.getAttribute(HEADER_RESOURCES_ADDED) == Boolean.TRUE;
	}

	/**
	 * Rethrows so that a failure inside the tag still propagates, and doFinally still runs
	 * afterwards.
	 */
	public void doCatch(Throwable t) throws Throwable
	{
		// Propagate so the error is reported
		throw t;
	}

	public void doFinally()
	{
		setService(null);
		setDisposition(null);
		setControlName(null);
		setMaxFileCount(-1);
		setPollInterval(2000);
	}

	public String getControlName()
	{
		return controlName;
	}

	public void setControlName(String controlName)
	{
		this.controlName = controlName;
	}

	/**
	 * Returns "fileUploader" when no service was set.
	 */
	public String getService()
	{
		if (service != null)
			return service;
		else
			return "fileUploader";
	}

	public void setService(String service)
	{
		this.service = service;
	}

	public String getDisposition()
	{
		return disposition;
	}

	public void setDisposition(String disposition)
	{
		this.disposition = disposition;
	}

	public int getMaxFileCount()
	{
		return maxFileCount;
	}

	public void setMaxFileCount(int maxFileCount)
	{
		this.maxFileCount = maxFileCount;
	}

	public void setPollInterval(int pollInterval)
	{
		this.pollInterval = pollInterval;
	}

	/**
	 * Floors the interval at 100. With the default of 2000, the value 2000 is written.
	 */
	public int getPollInterval()
	{
		return Math.max(100, pollInterval);
	}
}
