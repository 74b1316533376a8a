package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.db.table.evaluator.Updater;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.Column;

/**
 * Shall be used for localized string values. Uses a Column.Localizer for display value translation.
 */
public class LocalizedCell extends StringCell {

    /**
     * Creates a cell with the supplied column and underlying updater.
     */
    public LocalizedCell(Column column, Updater updater) {
        super(column, updater);
    }

    /**
     * Creates a cell with the supplied column, datatype and underlying updater.
     */
    protected LocalizedCell(Column column, int dataType, Updater updater) {
        super(column, dataType, updater);
    }

    @Override
    public CellValue addValue(String value, String displayValue, String relationshipId, String objectId, String objectType) {
        return add(new LocalizedCellValue(value, displayValue, relationshipId, objectId, objectType));
    }

    /**
     * The value acts as its own format, so display translation can reach the enclosing cell and
     * its column's localizer.
     */
    protected class LocalizedCellValue extends StringCellValue implements ValueFormat {

        /**
         * Creates a value with given underlying value, relationship, objectId and objectType.
         */
        protected LocalizedCellValue(String value, String relationshipId, String objectId, String objectType) {
            super(value, relationshipId, objectId, objectType);
        }

        /**
         * Creates a value with given underlying value, display value, relationship, objectId and objectType.
         */
        protected LocalizedCellValue(String value, String displayValue, String relationshipId, String objectId, String objectType) {
            super(value, displayValue, relationshipId, objectId, objectType);
        }

        @Override
        protected ValueFormat getFormat() {
            return this;
        }

        /**
         * Sorting is alphabetical on the value, like a plain string cell.
         */
        @Override
        public int compareToDefault(CellValue other) {
            return compareToAlpha(other);
        }

        @Override
        public String formatDisplayValue(String source) {
            // Localization is optional: with no localizer, or when it returns null, the raw source
            // is shown unchanged.
            Column.Localizer localizer = LocalizedCell.this.getColumn().getLocalizer();
            if (localizer != null) {
                String s = localizer.localize(LocalizedCell.this, source);
                if (s != null) {
                    return s;
                }
            }
            return source;
        }

        /**
         * Editing always works on the untranslated source, so an update never writes a localized
         * label back.
         */
        @Override
        public String formatForEdit(String source) {
            return source;
        }
    }
}
