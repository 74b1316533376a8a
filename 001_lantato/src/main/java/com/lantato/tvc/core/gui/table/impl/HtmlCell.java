/*
 * Holds table cell values that are HTML fragments built in HtmlBuffer objects, keeping the cell's
 * strict-mode flag in step with its values. Each HtmlCellValue stores its content in a buffer
 * instead of the plain value. It reports that HTML as both value and display value, searches on
 * the text parsed out of it, and acts as its own pass-through format. Sorting prefers an explicit
 * sort value, then an HTML-aware comparison, then a text comparison. Strict mode is read from the
 * enclosing cell when a buffer is created and is pushed to existing buffers when the flag changes.
 */
package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.db.table.evaluator.Updater;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.html.io.HtmlBuffer;
import com.lantato.tvc.core.html.util.TextParser;
import com.lantato.tvc.core.util.sort.HtmlComparator;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;

import java.util.Iterator;

@Deprecated
public class HtmlCell extends AbstractCell
{

    private static final Logger logger = Logger.getLogger(HtmlCell.class);
    /**
     * Read by each value when it creates its buffer, so values created after setStrictMode follow
     * the new setting.
     */
    private boolean strictMode;

    public class HtmlCellValue extends AbstractCellValue implements ValueFormat
    {

        private HtmlBuffer buf;
        private Comparable<? super Object> sortValue;

        protected HtmlCellValue(String value, String relationshipId, String objectId, String objectType)
        {
            // The plain value passed up is null; the content lives only in the buffer, which is
            // created just for a non-null input.
            super(null, relationshipId, objectId, objectType);

            if (value != null) {
                buf = new HtmlBuffer(HtmlCell.this.strictMode);
                buf.addText(value, false);
            }
        }

        /**
         * If sortValue is specified, sorting will be performed based on this
         * value and not the normally sorting based on string comparision.
         */
        public void setSortValue(Comparable<? super Object> sortValue)
        {
            this.sortValue = sortValue;
        }

        @Override
        public String getSearchString()
        {
            // Searching is done on the displayed value.
            return getText();
        }

        @Override
        protected ValueFormat getFormat()
        {
            // The value is its own format: display text passes through unchanged, and edit text
            // only maps null to an empty string.
            return this;
        }

        @Override
        public String getValue()
        {
            return getHtml();
        }

        @Override
        public String getDisplayValue()
        {
            return getHtml();
        }

        public String getText()
        {
            return TextParser.parseDefault(getHtml());
        }

        public String formatDisplayValue(String source)
        {
            return source;
        }

        public String formatForEdit(String source)
        {
            return (source == null ? "" : source);
        }

        public HtmlBuffer getHtmlBuffer()
        {
            // Created lazily for values made through addHtmlValue, using the cell's strict mode at
            // the time of the first call.
            if (buf == null) {
                buf = new HtmlBuffer(HtmlCell.this.strictMode);
            }
            return buf;
        }

        @Override
        protected int compareToDefault(CellValue other)
        {
            // If sortValue has been specified, base compare on it instead
            if (sortValue != null) {
                // This cast assumes every value in the column is an HtmlCellValue.
                Comparable<? super Object> otherSortValue = ((HtmlCellValue) other).sortValue;
                if (otherSortValue != null) {
                    return sortValue.compareTo(otherSortValue);
                }
                // Indicate that a sort value has been specified for one cell,
                // but not for all cells.
                else if (logger.isEnabledFor(Level.WARN)) {
                    logger.warn("A sort value has been specified for one cell value, but not for all.. "
                        + "This will cause the sorting to behave" + "strange.");
                }

                // Cells with a sort value are ordered after cells without one.
                // Note that this can be inconsistent.
                return 1;
            }

            if (other instanceof HtmlCellValue) {
                // Both values are HTML, so HtmlComparator compares the two fragments directly.
                return new HtmlComparator().compare(getHtml(), ((HtmlCellValue) other).getHtml());
            }
            else {
                if (logger.isEnabledFor(Level.WARN)) {
                    logger.warn("Unable to perform sorting since the cells are instances of "
                        + "different types. All cells for " + " one column must be instances of "
                        + "the same class [this=" + getClass().getName() + ", other="
                        + other.getClass().getName() + "]");
                }
            }

            // Reached when the other value is of a different class: this value's HTML is parsed to
            // text and compared with the other's display value.
            return new TextParser().parse(getHtml()).compareTo(other.getDisplayValue());
        }

        protected String getHtml()
        {
            // A value without a buffer counts as an empty string for display and sorting.
            if (buf != null) {
                return buf.getHtml();
            }
            return "";
        }

        protected void setStrictMode(boolean strictMode)
        {
            // Values whose buffer does not exist yet are skipped; their buffer picks up the cell's
            // flag when it is created.
            if (buf != null) {
                // Setting HtmlBuffer to always quote makes it compatible \w
                // XHTML
                buf.setAlwaysQuoteAttributeValues(strictMode);
            }
        }
    }

    public HtmlCell(Column column)
    {
        super(column, 0, null);
    }

    public HtmlCell(Column column, Updater updater)
    {
        super(column, 0, updater);
    }

    public boolean isStrictMode()
    {
        return strictMode;
    }

    /**
     * If strict mode is enabled, all attribute values in the generated HTML
     * will be enclosed in quotes.
     *  @param strictMode
     */
    public void setStrictMode(boolean strictMode)
    {
        this.strictMode = strictMode;

        // The cast holds as long as values are added through addValue and addHtmlValue, which both
        // create HtmlCellValue objects.
        Iterator<CellValue> i = getValues();
        while (i.hasNext()) {
            HtmlCellValue value = (HtmlCellValue) i.next();
            value.setStrictMode(strictMode);
        }
    }

    public HtmlCellValue addHtmlValue()
    {
        // Creates an empty value with no relationship or object ids; the caller then writes
        // content into it through getHtmlBuffer.
        HtmlCellValue value = new HtmlCellValue(null, null, null, null);
        add(value);
        return value;
    }

    public CellValue addValue(String value, String relationshipId, String objectId, String objectType)
    {
        HtmlCellValue cellValue = new HtmlCellValue(value, relationshipId, objectId, objectType);
        add(cellValue);
        return cellValue;
    }

}
