/*
 * Post-processor that writes a copy of a PDF report with one text string drawn on every page,
 * either above or beneath the page content. init reads only the enabled flag. process reads the
 * other settings, checks through PDFUtils that the input is a PDF, resolves report macros in the
 * text and hands everything to stamp. It rolls the context back when the input is not a PDF or an
 * exception is thrown inside its try block. For each page, stamp places the text using
 * getAlignment and getAbsolutePosition, after toPoints has turned the millimetre margin into
 * points.
 */
package com.lantato.tvc.reportgenerator.postprocess.impl;

import com.lantato.tvc.core.gui.util.ColorUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.pdf.ITextFontUtils;
import com.lantato.tvc.core.util.pdf.PDFUtils;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.lowagie.text.Font;
import com.lantato.tvc.lowagie.text.Rectangle;
import com.lantato.tvc.lowagie.text.pdf.BaseFont;
import com.lantato.tvc.lowagie.text.pdf.PdfContentByte;
import com.lantato.tvc.lowagie.text.pdf.PdfReader;
import com.lantato.tvc.lowagie.text.pdf.PdfStamper;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.ReportSettings;
import com.lantato.tvc.reportgenerator.postprocess.PostProcessor;
import com.lantato.tvc.reportgenerator.postprocess.PostProcessorCtx;
import com.lantato.tvc.reportgenerator.util.ReportMacroResolver;

import java.awt.Color;
import java.awt.Point;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>
 * Saves PDF file with provided text printed over or under all pages.
 * </p>
 */
public class PDFStamper implements PostProcessor {

  private static final long serialVersionUID = 1L;

  private static final Logger logger = Logger.getLogger(PDFStamper.class);

  private static final String SETTING_ENABLED = "pdf.stamp.enabled";
  private static final String SETTING_TEXT = "pdf.stamp.text";
  private static final String SETTING_FONT = "pdf.stamp.fontName";
  private static final String SETTING_FONTSIZE = "pdf.stamp.fontSize";
  private static final String SETTING_FONTCOLOR = "pdf.stamp.fontColor";
  private static final String SETTING_MARGIN = "pdf.stamp.margin";
  private static final String SETTING_POSITION = "pdf.stamp.position";
  private static final String SETTING_ROTATION = "pdf.stamp.rotation";
  private static final String SETTING_STAMP_OVER = "pdf.stamp.over";

  /**
   * Set only by init, which passes true as the default; a Java boolean starts false, so isEnabled
   * reports false until init has run.
   */
  private boolean enabled;

  /**
   * Nine placements, each a vertical band (top, bottom, centre) joined to a horizontal anchor:
   * getAbsolutePosition maps the band to y and the anchor to x, and getAlignment maps the anchor
   * to the text alignment.
   */
  private static enum Position {
    TOP_LEFT, TOP_CENTER, TOP_RIGHT,

    BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT,

    CENTER_LEFT, CENTER_CENTER, CENTER_RIGHT,
  }

  public PDFStamper() {
    super();
  }

  public void init(Report report) {
    ReportSettings s = report.getSettings();
    enabled = s.getSetting(SETTING_ENABLED, true);
    if (!enabled) {
      logger.info("Disabling PDF stamping...");
    }
  }

  public boolean isEnabled() {
    return enabled;
  }

  public void process(PostProcessorCtx ctx) throws IOException {
    ReportSettings s = ctx.getReport().getSettings();
    String text = s.getSetting(SETTING_TEXT);
    // Checked before the input is touched, so a blank text returns with no rollback and no output
    // stream created.
    if (StringUtils.isOnlyWhitespaceOrEmpty(text)) {
      logger.warn("No text specified, aborting");
      return;
    }
    InputStream in = ctx.getInput();
    try {
      in = PDFUtils.getStreamIfPDF(in);
      // A null result means the input is not a PDF: the context is rolled back and nothing is
      // written.
      if (in == null) {
        ctx.rollback();
        if (logger.isEnabledFor(Level.WARN)) {
          logger.warn("The report is not a PDF document, hence stamping can not be done!");
        }
        return;
      }
      // Macros are resolved against the report only once the input is known to be a PDF.
      text = ReportMacroResolver.resolve(ctx.getReport(), text);
      OutputStream out = ctx.createOutputStream();
      // Defaults supplied here are font size 18, Color.red as the fallback given to
      // ColorUtils.getColor, a 10 mm margin, rotation 0 and drawing under the content; a missing
      // or unknown position becomes TOP_CENTER in toPosition.
      stamp(in, out, text, s.getSetting(SETTING_FONT), s.getSetting(
          SETTING_FONTSIZE, 18), ColorUtils.getColor(s.getSetting(
          SETTING_FONTCOLOR), Color.red), s.getSetting(SETTING_MARGIN, 10),
          toPosition(s.getSetting(SETTING_POSITION)), s.getSetting(
              SETTING_ROTATION, 0), s.getSetting(SETTING_STAMP_OVER, false));
      out.flush();
      out.close();
    } catch (Exception e) {
      logger.error("A problem occured while stamping the PDF file", e);
      ctx.rollback();
    } finally {
      // in now refers to the stream returned by getStreamIfPDF, so that is the stream closed here.
      if (in != null) {
        in.close();
      }
    }
  }

  /**
   * Matches hyphenated names case-insensitively, so "bottom-right" gives BOTTOM_RIGHT; null or any
   * other value, including underscore forms such as "TOP_LEFT", gives TOP_CENTER.
   */
  private static Position toPosition(String s) {
    if (s != null) {
      s = s.toUpperCase();
      if ("TOP-LEFT".equals(s)) {
        return Position.TOP_LEFT;
      } else if ("TOP-CENTER".equals(s)) {
        return Position.TOP_CENTER;
      } else if ("TOP-RIGHT".equals(s)) {
        return Position.TOP_RIGHT;

      } else if ("BOTTOM-LEFT".equals(s)) {
        return Position.BOTTOM_LEFT;
      } else if ("BOTTOM-CENTER".equals(s)) {
        return Position.BOTTOM_CENTER;
      } else if ("BOTTOM-RIGHT".equals(s)) {
        return Position.BOTTOM_RIGHT;

      } else if ("CENTER-LEFT".equals(s)) {
        return Position.CENTER_LEFT;
      } else if ("CENTER-CENTER".equals(s)) {
        return Position.CENTER_CENTER;
      } else if ("CENTER-RIGHT".equals(s)) {
        return Position.CENTER_RIGHT;
      }
    }
    return Position.TOP_CENTER;
  }

  /**
   * @param in
   * @param out
   * @param text
   *          The text to stamp on the pages
   * @param fontName
   *          The font to use, will default to <code>Helvetica</code>
   * @param fontSize
   *          The size of the text printed, any value less than three will
   *          result in using 10 (points)
   * @param color
   *          The color of the text
   * @param marginInMilliMeters
   *          The number of millimeters from the edge of the page
   * @param position
   * @param rotation
   * @param stampOver
   *          Set this to true to print the text over the page, otherwise it
   *          will be printed under the document
   * @throws Exception
   */
  protected void stamp(InputStream in, OutputStream out, String text,
      String fontName, int fontSize, Color color, int marginInMilliMeters,
      Position position, int rotation, boolean stampOver) throws Exception {
    if (StringUtils.isOnlyWhitespaceOrEmpty(fontName)) {
      fontName = "Helvetica";
    }
    if (fontSize < 3) {
      fontSize = 10;
    }
    // A negative margin is clamped to zero; otherwise the text would be moved past the page edge
    // (for a top position, y = height - margin - size would grow).
    if (marginInMilliMeters < 0) {
      marginInMilliMeters = 0;
    }

    // Only the BaseFont is used for drawing; the size is set again on each page's content byte.
    Font font = ITextFontUtils.getFont(fontName, null, fontSize);
    BaseFont bf = font.getBaseFont();

    PdfReader reader = new PdfReader(in);
    float marginPoints = toPoints(marginInMilliMeters);
    // iText numbers pages from 1, hence the i + 1 in the loop.
    int nrOfPages = reader.getNumberOfPages();
    PdfStamper stamp = new PdfStamper(reader, out);

    // Alignment depends only on position, so it is computed once; coordinates are computed per
    // page because page sizes can differ.
    int alignment = getAlignment(position);
    for (int i = 0; i < nrOfPages; i++) {
      // page size
      Rectangle psize = reader.getPageSize(i + 1);

      // properties
      Point absoluteTextPosition = getAbsolutePosition(psize, marginPoints,
          position, fontSize, rotation);

      // Over content is painted after the page's own content and under content before it, which
      // decides whether page graphics can cover the text.
      PdfContentByte pcb = (stampOver ? stamp.getOverContent(i + 1) : stamp
          .getUnderContent(i + 1));
      pcb.setRGBColorFill(color.getRed(), color.getGreen(), color.getBlue());
      pcb.beginText();
      pcb.setFontAndSize(bf, fontSize);

      // The point is the anchor for the alignment: with ALIGN_RIGHT the text ends at x, with
      // ALIGN_CENTER it is centred on x, and the rotation angle in degrees turns the text about
      // that point.
      pcb.showTextAligned(alignment, text, (int) absoluteTextPosition.getX(),
          (int) absoluteTextPosition.getY(), rotation);
      pcb.endText();
    }

    // Closing the stamper writes the finished PDF to out; process then flushes and closes out
    // itself.
    stamp.close();
  }

  /**
   * Converts at 72 points per inch and 25.4 mm per inch; the default 10 mm gives 720 / 25.4 ≈
   * 28.35 points.
   */
  protected static float toPoints(int mm) {
    return (float) ((mm * 72) / 25.4);
  }

  /**
   * Example on a 600 by 800 point page with margin 28.35 and font size 18 at TOP_CENTER: y = 800 -
   * 28.35 - 18 = 753.65 and x = 300. A top position subtracts the font size so the baseline sits
   * one text height below the margin, while a bottom position uses the margin itself as the
   * baseline.
   */
  protected static Point getAbsolutePosition(Rectangle pageSize, float margin,
      Position position, int fontSize, int rotation) {
    float pageWidth = pageSize.getWidth();
    float pageHeight = pageSize.getHeight();
    double x = 0, y = 0;
    switch (position) {
    case TOP_LEFT:
    case TOP_CENTER:
    case TOP_RIGHT:
      y = pageHeight - margin - fontSize;
      break;
    case BOTTOM_LEFT:
    case BOTTOM_CENTER:
    case BOTTOM_RIGHT:
      y = margin;
      break;

    case CENTER_LEFT:
    case CENTER_CENTER:
    case CENTER_RIGHT:
      y = pageHeight / 2;
      break;
    }
    switch (position) {
    case TOP_LEFT:
    case BOTTOM_LEFT:
    case CENTER_LEFT:
      x = margin;
      break;
    case TOP_CENTER:
    case BOTTOM_CENTER:
    case CENTER_CENTER:
      x = pageWidth / 2;
      break;
    case TOP_RIGHT:
    case BOTTOM_RIGHT:
    case CENTER_RIGHT:
      x = pageWidth - margin;
      break;
    }
    // java.awt.Point holds whole numbers, so setLocation rounds the coordinates to the nearest
    // point; 753.65 becomes 754.
    Point p = new Point();
    p.setLocation(x, y);
    return p;
  }

  /**
   * Only the horizontal anchor matters here. Every constant is covered, so the trailing return is
   * reached by no enum value.
   */
  protected static int getAlignment(Position position) {
    switch (position) {
    case TOP_LEFT:
    case BOTTOM_LEFT:
    case CENTER_LEFT:
      return PdfContentByte.ALIGN_LEFT;
    case TOP_CENTER:
    case BOTTOM_CENTER:
    case CENTER_CENTER:
      return PdfContentByte.ALIGN_CENTER;
    case TOP_RIGHT:
    case BOTTOM_RIGHT:
    case CENTER_RIGHT:
      return PdfContentByte.ALIGN_RIGHT;
    }
    return PdfContentByte.ALIGN_LEFT;
  }
}
