/*
 * Renders one related-object field value for viewing by writing HTML through the context's
 * HtmlWriter. Multiline columns without preserved output get the whole text as a tooltip plus a
 * length-limited inline copy. Other columns write the display value, optionally inside a link from
 * getObjectHref and after a type icon from getTypeIconURL. Both helpers log and return null on
 * failure, so the value is still shown as plain text instead of raising an error.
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
import com.lantato.tvc.core.gui.toppanel.form.TopPanelFormSettings;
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
 * Renders a cell of RelatedObjectHandler data
 * 
 */
public class RelatedObjectRenderer extends DefaultFieldCellRenderer
{

  /**
   * Column setting key that chooses whether the object link opens in a popup; when it is absent,
   * the column's popup-modal setting decides.
   */
  private static final String OPEN_IN_POPUP = "OpenInPopup";

  /**
   * A log4j logger for this class
   */
  private static final Logger logger = Logger.getLogger(RelatedObjectRenderer.class);

  
  /**
   * @param ctx
   * @param value
   * @see com.lantato.tvc.core.gui.toppanel.form.render.DefaultFieldCellRenderer#renderFieldValueForViewing(com.lantato.tvc.core.gui.toppanel.form.render.FieldRenderContext, com.lantato.tvc.core.gui.table.CellValue)
   */
  @Override
  protected void renderFieldValueForViewing(FieldRenderContext ctx,
      CellValue value)
  {
    HtmlWriter writer = ctx.getHtmlWriter();
    Cell cell = ctx.getField().getValue();
    Column column = cell.getColumn();
    String displayValue = value.getDisplayValue();
    // Computed once because both branches and the trailing empty-value block depend on it.
    boolean empty = StringUtils.isOnlyWhitespaceOrEmpty(displayValue);
    boolean preserve = column.getSettings().getPreserveOutput();

    // Preserved output skips the tooltip path even for multiline columns and is written inline
    // instead.
    if (column.isMultiline() && !preserve)
    {
      // use tip for multiline fields
      writer.addAttribute("tip-title", cell.getColumn().getLabel());
      if (empty)
      {
        writer.addAttribute("tip", "");
      }
      else
      {
        // The tooltip keeps the line breaks as HTML, e.g. "A\nB" becomes "A<br/>B".
        writer.addAttribute("tip", value.getDisplayValue().replaceAll("\\n",
            "<br/>"));

        // The visible copy is passed through the newline formatter and cut to the column's text
        // length setting.
        FormatWriter format = new FormatWriter(writer, new Formatter[] {
          NewLineFormatter.getInstance()
        }, column.getSettings().getTextLength());

        format.addText(displayValue);
      }
    }
    else
    {
      /*
       * Render the selected value(s), if there is any
       */
      if (empty == false)
      {
        String link = null;
        // Links are off unless the column sets "Show Link".
        if (column.getSettings().getSetting("Show Link", false))
        {
          link = getObjectHref(ctx.getRequest(), value);
        }

        if (link != null)
        {
          // The anchor is opened before the icon so that both the icon and the text are inside the
          // link; the matching endElement below uses the same null check.
          writer.startElement("a").addAttribute("href", link);
        }

        if (column.getSettings().getShowTypeIcon())
        {
          String icon = getTypeIconURL(ctx.getRequest(), value.getObjectType());
          if (icon != null)
          {
            // The trailing space separates the icon from the text that follows.
            writer.startElement("img").addAttribute("border", 0).addAttribute(
                "src", icon).addText(" ");
          }
        }

        // With preserved output the value is written unescaped, otherwise escaped.
        writer.addText(displayValue, !preserve);

        if (link != null)
        {
          writer.endElement("a");
        }
      }
    }

    // Empty values show the Value If Empty setting, default "&nbsp;", written without escaping.
    if (empty)
    {
      String emptyValue = column.getSettings().getSetting(
          TopPanelFormSettings.SETTING_VALUE_IF_EMPTY,
          TopPanelFormSettings.SETTING_VALUE_IF_EMPTY_DEFAULT);
      // A blank Value If Empty setting writes nothing at all.
      if (!StringUtils.isOnlyWhitespaceOrEmpty(emptyValue))
      {
        writer.addText(emptyValue, false);
      }
    }
  }

  /**
   * Get the object href
   * 
   * @param req
   *            the request
   * @param value
   *            the cell value
   * @return the href (or null)
   */
  private String getObjectHref(HttpServletRequest req, CellValue value)
  {
    ColumnSettings cs = value.getCell().getColumn().getSettings();
    boolean openInPopup = cs.getSetting(OPEN_IN_POPUP, cs.getPopupModal());
    String url;
    try
    {
      // The link target is the object's tree page for the row value's object id.
      url = AEFUtils.getTreeURL(req, value.getObjectId());
      if (openInPopup == false)
      {
        return url;
      }
      else
      {
        // With width 800, height 600 and modal set, this gives "javascript:tvc.popup('<escaped
        // url>',800,600,true);void(0);", where void(0) keeps the browser from navigating.
        return String
            .format("javascript:tvc.popup('%s',%d,%d,%b);void(0);",
                StringUtils.escapeJavaString(url), Integer.valueOf(cs
                    .getWindowWidth()), Integer.valueOf(cs.getWindowHeight()),
                Boolean.valueOf(cs.getPopupModal()));
      }
    }
    catch (AEFUnavailableException e)
    {
      // Returning null makes the caller render the value without an anchor.
      logger.error("Could not get object link", e);
      return null;
    }

  }

  /**
   * Get the type icon URL path for the specified type
   * 
   * @param request
   * @param type
   * @return type icon URL path or null if no icon
   */
  private String getTypeIconURL(HttpServletRequest request, String type)
  {
    // Values with no type get no icon and no lookup.
    if (StringUtils.isOnlyWhitespaceOrEmpty(type))
    {
      return null;
    }
    try
    {
      return AEFSmallIconAction.getAEFSmallIconURL(request, type);
    }
    catch (TVCException e)
    {
      // A null result means the img element is simply left out.
      logger.error("Could not get type icon URL for type: " + type, e);
      return null;
    }
  }
}
