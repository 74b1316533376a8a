/*
 * Renders a related-object value in view mode. A multiline column without preserved output gets
 * tooltip attributes plus newline-formatted text. Any other non-empty value may be wrapped in a
 * link to the object's tree page and prefixed with a type icon. Empty values are shown with the
 * "Value If Empty" setting, which defaults to &nbsp;. When a URL lookup fails, the error is logged
 * and the value is rendered without the link or icon.
 */
package com.lantato.tvc.core.gui.toppanel.form.builtin;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.actions.AEFSmallIconAction;
import com.lantato.tvc.core.db.aef.AEFUnavailableException;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.ColumnSettings;
import com.lantato.tvc.core.gui.toppanel.form.render.DefaultFieldCellRenderer;
import com.lantato.tvc.core.gui.toppanel.form.render.FieldRenderContext;
import com.lantato.tvc.core.html.format.FormatWriter;
import com.lantato.tvc.core.html.format.Formatter;
import com.lantato.tvc.core.html.format.NewLineFormatter;
import com.lantato.tvc.core.html.io.HtmlWriter;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Field renderer for related objects.
 *  
 *  -  <b>Allowed Settings</b>
 *  <ul>
 *  	<li><b>Show Link</b> - Shows a link to the object. If set, shows a link which opens the related object in the tree</li>
 *      <li><b>OpenInPopup</b> - If the object link should be opened in popup or not</li>
 *  </ul>
 */
public class RelatedObjectRenderer extends DefaultFieldCellRenderer
{
	
	private static final String OPEN_IN_POPUP = "OpenInPopup";
	private static final Logger logger = Logger.getLogger(RelatedObjectRenderer.class);

	@Override
	protected void renderFieldValueForViewing(FieldRenderContext ctx, CellValue value)
	{
		HtmlWriter writer = ctx.getHtmlWriter();
		Cell cell = ctx.getField().getValue();
		Column column = cell.getColumn();
		String displayValue = value.getDisplayValue();
		boolean empty = StringUtils.isOnlyWhitespaceOrEmpty(displayValue);
		boolean preserve = column.getSettings().getPreserveOutput();
		ColumnSettings cs = value.getCell().getColumn().getSettings();
		
		// The tip attributes go onto the element the caller already opened, so they must be
		// written before any text.
		if(column.isMultiline() && !preserve)
		{
			writer.addAttribute("tip-title", cell.getColumn().getLabel());
			if (empty)
			{
				writer.addAttribute("tip", "");
			}
			else
			{
				// The tooltip keeps line breaks by turning each newline into <br/>. The visible
				// text goes through the NewLineFormatter with the column's text-length setting.
				writer.addAttribute("tip", value.getDisplayValue().replaceAll("\\n", "<br/>"));
				FormatWriter format = new FormatWriter(writer, new Formatter[] { NewLineFormatter.getInstance() }, column.getSettings().getTextLength());
				format.addText(displayValue);
			}
		}
		else
		{
			if (!empty)
			{
				String link = null;
				if (column.getSettings().getSetting("Show Link", false))
				{
					link = getObjectHref(ctx.getRequest(), value);
				}
				if (link != null)
				{
					// Uses the same fallback as getObjectHref. In popup mode the href is the
					// javascript popup call; otherwise a click sets the top window's location to
					// the tree URL.
					boolean openInPopup = cs.getSetting(OPEN_IN_POPUP, cs.getPopupModal());
					if (openInPopup)
					{
						writer.startElement("a").addAttribute("href", link);
					}
					else
					{
						writer.startElement("a").addAttribute("href", "javascript:void(0);").addAttribute("onclick", String.format("getTopWindow().location.href='%s';", link));
					}
				}
				if (column.getSettings().getShowTypeIcon())
				{
					String icon = getTypeIconURL(ctx.getRequest(), value.getObjectType());
					if (icon != null)
					{
						// The icon comes before the display text, followed by a space.
						writer.startElement("img").addAttribute("border", 0).addAttribute("src", icon).addText(" ");
					}
				}
				writer.addText(displayValue, !preserve);
				if (link != null)
					writer.endElement("a");
			}
		}

		// Applies in both branches. A blank "Value If Empty" setting writes nothing.
		if (empty)
		{
			String emptyValue = column.getSettings().getSetting("Value If Empty", "&nbsp;");
			if (!StringUtils.isOnlyWhitespaceOrEmpty(emptyValue))
				writer.addText(emptyValue, false);
		}
		
	}
	
	/**
	 * Returns the tree URL, or, in popup mode, a javascript tvc.popup call using the column's
	 * window width, height and modal flag. Returns null when AEF is unavailable, so the caller
	 * skips the anchor.
	 */
	private String getObjectHref(HttpServletRequest req, CellValue value)
	{
		ColumnSettings cs = value.getCell().getColumn().getSettings();
		boolean openInPopup = cs.getSetting(OPEN_IN_POPUP, cs.getPopupModal());
		try
		{
			String url = AEFUtils.getTreeURL(req, value.getObjectId());
			if (!openInPopup)
				return url;
			else
				return String.format("javascript:tvc.popup('%s',%d,%d,%b);void(0);", StringUtils.escapeJavaString(url), cs.getWindowWidth(), cs.getWindowHeight(),
						cs.getPopupModal());
		}
		catch (AEFUnavailableException e)
		{
			logger.error("Could not get object link", e);
			return null;
		}
	}
	
	/**
	 * Returns null for a blank type or when the icon lookup throws TVCException. Either way no img
	 * is written.
	 */
	private String getTypeIconURL(HttpServletRequest request, String type)
	{
		if (StringUtils.isOnlyWhitespaceOrEmpty(type))
			return null;
		try
		{
			return AEFSmallIconAction.getAEFSmallIconURL(request, type);
		}
		catch (TVCException e)
		{
			logger.error("Could not get type icon URL for type: " + type, e);
			return null;
		}
	}

}
