/*
 * Supplies the fonts and paints that charts are drawn with, through one shared instance created on
 * first use. Each getter resolves its value on the first call from a TVC system property under
 * tvc.core.chart.font. or tvc.core.chart.color., falls back to a built-in default, and caches the
 * result in a field. All getters and setters are synchronized on the instance, so two threads
 * cannot both fill the same field. Default fonts are derived from the base font name read at
 * construction. setBaseFontName clears the cached fonts so they are rebuilt from the new name on
 * next access.
 */
package com.lantato.tvc.core.chart;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.gui.util.ColorUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;

/**
 * Look and feel for charts. Based on TVC system property values.
 */

public class ChartLookAndFeel {

    private static final Logger logger = Logger.getLogger(ChartLookAndFeel.class);

    /**
     * Only getInstance assigns this. The private constructor keeps other code from creating more
     * instances.
     */
    private static ChartLookAndFeel instance;

    /**
     * Used only to build default fonts. It is never blank, because both the constructor and
     * setBaseFontName substitute Verdana.
     */
    private String baseFontName;

    private Font titleFont;
    private Font legendFont;

    private Font labelFont;
    private Font bubbleLabelFont;

    private Font numberAxisLabelFont;
    private Font numberAxisTickLabelFont;

    private Font axisLabelFont;
    private Font axisTickFont;

    private Font bubbleTitleFont;
    private Font pieTitleFont;

    private Paint labelBackgroundPaint;
    private Paint labelOutlinePaint;
    private Paint labelLinkPaint;
    private Paint pieTitlePaint;
    private Paint bubbleTitlePaint;


    /**
     * Get the singleton instance.
     * @return the singleton instance
     */
    public static ChartLookAndFeel getInstance() {
        // Double-checked creation: the outer check skips the lock once the instance exists. The
        // inner check, made under the class lock, stops two threads that both saw null from each
        // creating an instance.
        if (instance == null) {
            synchronized(ChartLookAndFeel.class) {
                if (instance == null) {
                    instance = new ChartLookAndFeel();
                }
            }
        }
        return instance;
    }


    private ChartLookAndFeel() {
        // The extra blank check also covers a property that is present but empty or only
        // whitespace, which the default argument of getProperty may not replace.
        String baseFont = TVCSystem.getInstance().getProperty("tvc.core.chart.baseFont", "Verdana");
        if (StringUtils.isOnlyWhitespaceOrEmpty(baseFont)) {
            baseFont = "Verdana";
        }
        this.baseFontName = baseFont;
    }

    /**
     * Resets every cached font to null so each getter rebuilds it with the new base name. Fonts
     * set earlier through setters are dropped too and resolved again from properties or defaults.
     * Paints are kept, since none of them uses the base font. Blank input becomes Verdana, as in
     * the constructor.
     */
    public synchronized void  setBaseFontName(String baseFontName) {
      if (StringUtils.isOnlyWhitespaceOrEmpty(baseFontName)) {
        baseFontName = "Verdana";
      }
      this.baseFontName = baseFontName;
      this.legendFont = null;
      this.labelFont = null;
      this.bubbleLabelFont = null;
      this.bubbleTitleFont = null;
      this.numberAxisLabelFont = null;
      this.numberAxisTickLabelFont = null;
      this.pieTitleFont = null;
      this.titleFont = null;
      this.axisLabelFont = null;
      this.axisTickFont = null;

    }
    public synchronized String getBaseFontName() {
      return baseFontName;
    }

    /**
     * Example: with no tvc.core.chart.font.titleFont property and base font Verdana, the first
     * call gives Verdana bold 18, and that font is cached. A property value is used as given and
     * ignores the base font name.
     */
    public synchronized Font getTitleFont() {
        if (titleFont == null) {
            titleFont = getFont("titleFont", new Font(baseFontName, Font.BOLD, 18));
        }
        return titleFont;
    }

    /**
     * Passing null makes the next getTitleFont call resolve the font again from the property or
     * the default. The other setters here work the same way.
     */
    public synchronized void setTitleFont(Font titleFont) {
        this.titleFont = titleFont;
    }

    public synchronized Font getLegendFont() {
        if (legendFont == null) {
            legendFont = getFont("legendFont", new Font(baseFontName, Font.PLAIN, 12));
        }
        return legendFont;
    }

    public synchronized void setLegendFont(Font legendFont) {
        this.legendFont = legendFont;
    }

    public synchronized Font getLabelFont() {
        if (labelFont == null) {
            labelFont = getFont("labelFont", new Font(baseFontName, Font.PLAIN, 11));
        }
        return labelFont;
    }

    public synchronized void setLabelFont(Font labelFont) {
        this.labelFont = labelFont;
    }
    /**
     * Paint defaults are fixed colors and do not depend on the base font name.
     */
    public synchronized Paint getLabelBackgroundPaint() {
        if (labelBackgroundPaint == null) {
            labelBackgroundPaint = getColor("labelBackgroundColor", new Color(225,225,225));
        }
        return labelBackgroundPaint;
    }

    public synchronized void setLabelBackgroundPaint(Paint labelBackgroundPaint) {
        this.labelBackgroundPaint = labelBackgroundPaint;
    }

    public synchronized Paint getLabelOutlinePaint() {
        if (labelOutlinePaint == null) {
            labelOutlinePaint = getColor("labelOutlineColor", Color.darkGray);
        }
        return labelOutlinePaint;
    }

    public synchronized void setLabelOutlinePaint(Paint labelOutlinePaint) {
        this.labelOutlinePaint = labelOutlinePaint;
    }

    public synchronized Paint getLabelLinkPaint() {
        if (labelLinkPaint == null) {
            labelLinkPaint = getColor("labelLinkColor", Color.darkGray);
        }
        return labelLinkPaint;
    }

    public synchronized void setLabelLinkPaint(Paint labelLinkPaint) {
        this.labelLinkPaint = labelLinkPaint;
    }

    public synchronized Font getPieTitleFont() {
        if (pieTitleFont == null) {
            pieTitleFont = getFont("pieTitleFont", new Font(baseFontName, Font.BOLD, 14));
        }
        return pieTitleFont;
    }

    public synchronized void setPieTitleFont(Font pieTitleFont) {
        this.pieTitleFont = pieTitleFont;
    }

    public synchronized Paint getPieTitlePaint() {
        if (pieTitlePaint == null) {
            pieTitlePaint = getColor("pieTitleColor", Color.gray);
        }
        return pieTitlePaint;
    }

    public synchronized void setPieTitlePaint(Paint pieTitlePaint) {
        this.pieTitlePaint = pieTitlePaint;
    }
    public synchronized Font getBubbleTitleFont() {
        if (bubbleTitleFont == null) {
            bubbleTitleFont = getFont("bubbleTitleFont", new Font(baseFontName, Font.BOLD, 14));
        }
        return bubbleTitleFont;
    }

    public synchronized void setBubbleTitleFont(Font bubbleTitleFont) {
        this.bubbleTitleFont = bubbleTitleFont;
    }

    public synchronized Paint getBubbleTitlePaint() {
        if (bubbleTitlePaint == null) {
            bubbleTitlePaint = getColor("bubbleTitleColor", Color.darkGray);
        }
        return bubbleTitlePaint;
    }

    public synchronized void setBubbleTitlePaint(Paint bubbleTitlePaint) {
        this.bubbleTitlePaint = bubbleTitlePaint;
    }

    public synchronized Font getBubbleLabelFont() {
        if (bubbleLabelFont == null) {
            bubbleLabelFont = getFont("bubbleLabelFont", new Font(baseFontName, Font.PLAIN, 11));
        }
        return bubbleLabelFont;
    }

    public synchronized void setBubbleLabelFont(Font bubbleLabelFont) {
        this.bubbleLabelFont = bubbleLabelFont;
    }

    public synchronized Font getAxisLabelFont() {
        if (axisLabelFont == null) {
            axisLabelFont = getFont("axisLabelFont", new Font(baseFontName, Font.BOLD, 16));
        }
        return axisLabelFont;
    }

    public synchronized void setAxisLabelFont(Font axisLabelFont) {
        this.axisLabelFont = axisLabelFont;
    }

    public synchronized Font getAxisTickFont() {
        if (axisTickFont == null) {
            axisTickFont = getFont("axisTickFont", new Font(baseFontName, Font.PLAIN, 12));
        }
        return axisTickFont;
    }

    public synchronized void setAxisTickFont(Font axisTickFont) {
        this.axisTickFont = axisTickFont;
    }

    public synchronized Font getNumberAxisLabelFont() {
        if (numberAxisLabelFont == null) {
            numberAxisLabelFont = getFont("numberAxisLabelFont", new Font(baseFontName, Font.PLAIN, 12));
        }
        return numberAxisLabelFont;
    }

    public synchronized void setNumberAxisLabelFont(Font numberAxisLabelFont) {
        this.numberAxisLabelFont = numberAxisLabelFont;
    }

    public synchronized Font getNumberAxisTickLabelFont() {
        if (numberAxisTickLabelFont == null) {
            numberAxisTickLabelFont = getFont("numberAxisTickLabelFont", new Font(baseFontName, Font.PLAIN, 11));
        }
        return numberAxisTickLabelFont;
    }

    public synchronized void setNumberAxisTickLabelFont(Font numberAxisTickLabelFont) {
        this.numberAxisTickLabelFont = numberAxisTickLabelFont;
    }
    /**
     * Reads tvc.core.chart.color.<name> and parses it with ColorUtils.getColor. The default is
     * used when the property is blank or parsing yields null. Example: with labelOutlineColor
     * unset, the result is Color.darkGray.
     */
    private static Color getColor(String name, Color defaultValue) {
        Color c = null;

        String property = "tvc.core.chart.color."+name;
        String value  = TVCSystem.getInstance().getProperty(property);

        if (!StringUtils.isOnlyWhitespaceOrEmpty(value)) {
            c = ColorUtils.getColor(value);
        }
        if (c == null) {
            c = defaultValue;
        }
        // The debug-level guard means the message is formatted only when it will be logged.
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("Using color '%s' for '%s'", ColorUtils.toString(c), name));
        }
        return c;
    }


    /**
     * Reads tvc.core.chart.font.<name> and passes it to Font.decode, which accepts strings such as
     * Arial-BOLD-12. The default is used when the property is blank. The method is static and
     * reads no instance state, so callers build the default from baseFontName themselves.
     */
    private static Font getFont(String name, Font defaultValue) {
        Font font = null;

        String property = "tvc.core.chart.font."+name;
        String value  = TVCSystem.getInstance().getProperty(property);

        if (!StringUtils.isOnlyWhitespaceOrEmpty(value)) {
            font = Font.decode(value);
        }
        if (font == null) {
            font = defaultValue;
        }
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("Using font '%s' for '%s'", font.toString(), name));
        }
        return font;
    }
}
