/*
 * Holds floating point values. Each added string becomes a RealCellValue that formats through the
 * shared RealValueFormat, sorts numerically by default and carries its relationship, object id and
 * object type. The cell is built with the TYPE_REAL type code and an optional updater.
 */
package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.db.table.evaluator.Updater;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.Column;

import java.text.ParseException;

/**
 * Represents a floating point cell.
 */
public class RealCell extends AbstractCell {

    /**
     * Creates a real cell.
     */
    public RealCell(Column column) {
        this(column, null);
    }

    /**
     * Creates a real cell.
     */
    public RealCell(Column column, Updater updater) {
        super(column, TYPE_REAL, updater);
    }

    /**
     * Creates a real value.
     */
    @Override
    public CellValue addValue(String realNumber, String relationshipId, String objectId, String objectType) {
        // The number is stored as the raw string. A malformed value only surfaces when a numeric
        // value is asked for, as paramString shows.
        return add(new RealCellValue(realNumber, relationshipId, objectId, objectType));
    }

    protected class RealCellValue extends AbstractCellValue {

        protected RealCellValue(String realNumber, String relationshipId, String objectId, String objectType) {
            super(realNumber, relationshipId, objectId, objectType);
        }

        @Override
        protected ValueFormat getFormat() {
            return RealValueFormat.getInstance();
        }

        @Override
        public int compareToDefault(CellValue other) {
            return compareToNumeric(other);
        }

        @Override
        protected String paramString() {
            StringBuffer sb = new StringBuffer().append(super.paramString());

            // Debug text includes the parsed number. A ParseException is turned into a placeholder
            // so that building the string cannot fail.
            try {
                Number realValue = getNumberValue();
                sb.append(", real=").append(realValue);
            } catch (ParseException nfe) {
                sb.append(", real=").append("<unparseable>");
            }

            return sb.toString();
        }
    }
}
