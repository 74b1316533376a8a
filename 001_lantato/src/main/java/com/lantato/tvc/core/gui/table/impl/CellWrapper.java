/*
 * Wraps another Cell and forwards every Cell method to it unchanged; unwrap hands back the inner
 * cell. All state lives in the wrapped cell, so rows and values set through the wrapper show up on
 * the inner cell and the reverse. The class is not final, so a subclass can override some calls
 * while the rest pass through.
 */
package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.RangeValue;
import com.lantato.tvc.core.gui.table.Row;

import java.util.Iterator;

public class CellWrapper implements Cell {
    
    /**
     * Must be non-null, since every forwarding call dereferences it.
     */
    private final Cell wrapped;
    
    public CellWrapper(Cell wrapped) {
        this.wrapped = wrapped;
    }

    public CellValue addValue(String value) {
        return wrapped.addValue(value);
    }

    public CellValue addValue(String value, String relationshipId, String objectId, String objectType) {
        return wrapped.addValue(value, relationshipId, objectId, objectType);
    }

    public void clearValues() {
        wrapped.clearValues();
    }

    public Column getColumn() {
        return wrapped.getColumn();
    }

    public CellValue getFirstValue() {
        return wrapped.getFirstValue();
    }

    public RangeValue getRangeValueAt(int i) {
         return wrapped.getRangeValueAt(i);
    }

    public int getRangeValueCount() {
        return wrapped.getRangeValueCount();
    }

    public Iterator<RangeValue> getRangeValues() {
        return wrapped.getRangeValues();
    }

    public Row getRow() {
        return wrapped.getRow();
    }

    public int getType() {
        return wrapped.getType();
    }

    public CellValue getValueAt(int i) {
       return wrapped.getValueAt(i);
    }

    public int getValueCount() {
        return wrapped.getValueCount();
    }

    public Iterator<CellValue> getValues() {
        return wrapped.getValues();
    }

    public Iterator<CellValue> iterator() {
        return wrapped.iterator();
    }

    public boolean hasValues() {
        return wrapped.hasValues();
    }

    public int indexOf(CellValue value) {
        return wrapped.indexOf(value);
    }

    public boolean isBoolean() {
        return wrapped.isBoolean();
    }

    public boolean isDateTime() {
        return wrapped.isDateTime();
    }

    public boolean isEditable() {
        return wrapped.isEditable();
    }

    public boolean isInteger() {
        return wrapped.isInteger();
    }

    public boolean isReal() {
       return wrapped.isReal();
    }

    public boolean isString() {
        return wrapped.isString();
    }

    public boolean isUnknown() {
        return wrapped.isUnknown();
    }

    public void removeValueAt(int i) {
        wrapped.removeValueAt(i);
    }

    public void setEditable(boolean editable) {
        wrapped.setEditable(editable);
    }

    /**
     * Sets the row on the inner cell, so after AbstractRow.addCell(wrapper) the inner cell reports
     * that row, while AbstractRow.getCellIndex, comparing by identity, finds the wrapper but not
     * the inner cell.
     */
    public void setRow(Row row) {
        wrapped.setRow(row);
    }

    /**
     * The argument goes through as is, so the inner cell compares itself with o, which may itself
     * be a wrapper.
     */
    public int compareTo(Cell o) {
        return wrapped.compareTo(o);
    }
    
    /**
     * Removes one layer only; a wrapper around a wrapper needs repeated calls to reach the
     * innermost cell.
     */
    public Cell unwrap() {
        return wrapped;
    }

}
