/*
 * Table cell whose values are integer strings, formatted and parsed through the shared
 * IntValueFormat and compared numerically.
 */
package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.db.table.evaluator.Updater;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.Column;

import java.text.ParseException;

public class IntCell extends AbstractCell
{

    public IntCell(Column column)
    {
        this(column, null);
    }

    public IntCell(Column column, Updater updater)
    {
        super(column, 4, updater);
    }

    @Override
    public CellValue addValue(String value, String relationshipId, String objectId, String objectType)
    {
        // Returns the new value as stored by add.
        return add(new IntCellValue(value, relationshipId, objectId, objectType));
    }

    protected class IntCellValue extends AbstractCellValue
    {

        public IntCellValue(String value, String relationshipId, String objectId, String objectType)
        {
            super(value, relationshipId, objectId, objectType);
        }

        @Override
        protected ValueFormat getFormat()
        {
            return IntValueFormat.getInstance();
        }

        @Override
        public Number getNumberValue() throws ParseException
        {
            try {
                IntValueFormat fmt = IntValueFormat.getInstance();
                // Blank text yields BigInteger.ZERO. Text such as "12a" throws
                // NumberFormatException, which is turned into a ParseException at offset 0 so
                // callers handle a single exception type.
                return fmt.parseInteger(getValue());
            }
            catch (NumberFormatException nfe) {
                throw new ParseException("Unable to parse value as integer", 0);
            }
        }

        @Override
        public int compareToDefault(CellValue other)
        {
            // Delegates to the inherited numeric comparison rather than comparing the strings.
            return compareToNumeric(other);
        }

        @Override
        protected String paramString()
        {
            // Appends the parsed integer, or <unparseable> when parsing fails, so building the
            // debug string never throws.
            StringBuffer sb = new StringBuffer().append(super.paramString());
            try {
                Number intValue = getNumberValue();
                sb.append(", int=").append(intValue);
            }
            catch (ParseException nfe) {
                sb.append(", int=").append("<unparseable>");
            }
            return sb.toString();
        }

    }

}
