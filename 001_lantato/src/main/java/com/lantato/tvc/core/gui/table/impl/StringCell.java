package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.db.table.evaluator.Updater;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.Column;

/**
 * A cell with string data. This class is also inherited by cells with localized values.
 */
public class StringCell extends AbstractCell {

    /**
     * Creates a cell with the supplied column.
     */
    public StringCell(Column column) {
        this(column, null);
    }

    /**
     * Creates a cell with the supplied column and underlying updater.
     */
    public StringCell(Column column, Updater updater) {
        super(column, TYPE_STRING, updater);
    }

    /**
     * Creates a cell with the supplied column, datatype and underlying updater.
     */
    protected StringCell(Column column, int dataType, Updater updater) {
        // Lets subclasses such as the localized cell set their own data type but keep the string
        // values.
        super(column, dataType, updater);
    }

    /**
     * Adds a new value to the cell.
     */
    @Override
    public CellValue addValue(String value, String relationshipId, String objectId, String objectType) {
        // Same as the five-argument form with no separate display value, so the value itself is
        // displayed.
        return addValue(value, null, relationshipId, objectId, objectType);
    }

    /**
     * Adds a new value to the cell with separate display value.
     */
    public CellValue addValue(String value, String displayValue, String relationshipId, String objectId, String objectType) {
        return add(new StringCellValue(value, displayValue, relationshipId, objectId, objectType));
    }

    /**
     * Adds a value to the cell without underlying object.
     */
    public CellValue addValue(String value, String displayValue) {
        // Leaves the relationship, object id and object type null.
        return addValue(value, displayValue, null, null, null);
    }

    /**
     * A single string value with an optional separate display value.
     */
    protected class StringCellValue extends AbstractCellValue {

        /**
         * Creates a value with given underlying value, relationship, objectId and objectType.
         */
        protected StringCellValue(String value, String relationshipId, String objectId, String objectType) {
            this(value, null, relationshipId, objectId, objectType);
        }

        /**
         * Creates a value with given underlying value, display value, relationship, objectId and objectType.
         */
        protected StringCellValue(String value, String displayValue, String relationshipId, String objectId, String objectType) {
            super(value, relationshipId, objectId, objectType);
            // The display value is set after the superclass constructor runs, so a null display
            // value here just means none was given.
            setDisplayValue(displayValue);
        }

        @Override
        protected ValueFormat getFormat() {
            return StringValueFormat.getInstance();
        }

        /**
         * Sorting uses alphabetical comparison of the values.
         */
        @Override
        public int compareToDefault(CellValue other) {
            return compareToAlpha(other);
        }
    }
}
