/*
 * Cell for boolean columns whose values are formatted by BooleanValueFormat and use the
 * alphabetical comparison as their default order. addValue builds each value and, when the
 * column's attribute supplies boolean labels for the column locale, swaps the display text of a
 * TRUE or FALSE value for the matching label before storing it through add.
 */
package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.db.model.AttributeInfo;
import com.lantato.tvc.core.db.table.evaluator.Updater;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.Column;

import java.text.ParseException;

public class BooleanCell extends AbstractCell {

    public BooleanCell(Column column) {
        this(column, null);
    }

    public BooleanCell(Column column, Updater updater) {
        super(column, 1, updater);
    }

    protected class BooleanCellValue extends AbstractCellValue {
        protected BooleanCellValue(String value, String relationshipId, String objectId, String objectType) {
            super(value, objectId, relationshipId, objectType);
        }

        protected ValueFormat getFormat() {
            return BooleanValueFormat.getInstance();
        }

        public int compareToDefault(CellValue other) {
            return compareToAlpha(other);
        }

        /**
         * A value that getBooleanValue cannot parse prints as <unparseable> instead of failing the
         * whole string.
         */
        protected String paramString() {
            StringBuffer sb = new StringBuffer();
            sb.append(super.paramString());
            try {
                Boolean boolValue = this.getBooleanValue();
                sb.append(", boolean=").append(boolValue);
            } catch (ParseException nfe) {
                sb.append(", boolean=").append("<unparseable>");
            }
            return sb.toString();
        }

    }

    @Override
    public CellValue addValue(String value, String relationshipId, String objectId, String objectType) {
        BooleanCellValue bcv = new BooleanCellValue(value, relationshipId, objectId, objectType);
        AttributeInfo attribute = getColumn().getAttributeInfo();
        if (attribute != null) {
            // values[0] labels FALSE and values[1] labels TRUE; the match ignores case, so "false"
            // maps too, while any other text, null included, keeps its default display.
            String[] values = AttributeInfo.getBooleanValues(attribute, getColumn().getLocale());
            if (values != null) {
                if ("FALSE".equalsIgnoreCase(value)) {
                    bcv.setDisplayValue(values[0]);
                } else if ("TRUE".equalsIgnoreCase(value)) {
                    bcv.setDisplayValue(values[1]);
                }
            }
        }
        return add(bcv);
    }

}
