/*
 * Holds a single typed Java object instead of a list of string values. set infers the type code
 * from the object's runtime class and stores the relationship, object id and object type. One
 * inner CellValue view sends every read and update back to the cell. Display text, ordering and
 * edit normalization all branch on the inferred type. Updates reach the optional Updater only
 * while the cell is editable.
 */
package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.NumberUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.table.evaluator.Updater;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.RangeValue;
import com.lantato.tvc.core.gui.table.Row;
import com.lantato.tvc.core.gui.table.TableClient;
import com.lantato.tvc.core.util.CompareUtils;
import com.lantato.tvc.core.util.IteratorUtils2;
import com.lantato.tvc.core.util.SingleItemIterator;

import java.text.ParseException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * T is only the static type of the stored object. The effective type code always comes from the
 * runtime class inside set.
 */
public class SimpleCell<T> implements Cell {

    /** The column this cell belongs to */
    private final Column column;

    /** The updater for this cell, may be null */
    private final Updater updater;

    /**
     * A null value means the cell is empty, as hasValues and getValueCount report.
     */
    private T value;
    private Row row;
    private boolean editable;
    /**
     * The type code is recomputed on every set call and is never assigned anywhere else.
     */
    private int type;
    private String objectId;
    private String objectType;
    private String relId;

    /**
     * This single view is returned by getFirstValue, getValueAt and the deprecated addValue
     * methods. It always reports index 0 and returns 0 from compareTo, so ordering between cells
     * comes from compareTo(Cell) instead.
     */
    private final CellValue cellvalue = new CellValue() {

        @Override
        public Boolean getBooleanValue() throws ParseException {
            return SimpleCell.this.getBooleanValue();
        }

        @Override
        public Date getDateValue() throws ParseException {
            return SimpleCell.this.getDateValue();
        }

        @Override
        public Number getNumberValue() throws ParseException {
            return SimpleCell.this.getNumberValue();
        }

        @Override
        public String getObjectId() {
            return SimpleCell.this.getObjectId();
        }

        @Override
        public String getObjectType() {
            return SimpleCell.this.getObjectType();
        }

        @Override
        public String getRelationshipId() {
            return SimpleCell.this.getRelationshipId();
        }

        @Override
        public int compareTo(CellValue o) {
            return 0;
        }

        @Override
        public int getIndex() {
            return 0;
        }

        @Override
        public Cell getCell() {
            return SimpleCell.this;
        }

        @Override
        public String getValue() {
            return SimpleCell.this.getValue();
        }

        @Override
        public String getSearchString() {
            return SimpleCell.this.getSearchString();
        }

        @Override
        public String getDisplayValue() {
            return SimpleCell.this.getDisplayValue();
        }

        @Override
        public boolean update(TableClient.Entry entry, String newValue, Environment env) throws TVCException {
            return SimpleCell.this.update(entry, newValue, env);
        }
    };

    /**
     * Creates a cell with the supplied column
     */
    public SimpleCell(final Column column) {
        this(column, (Updater) null, (T) null);
    }

    /**
     * Creates a cell with the supplied column and underlying updater
     */
    public SimpleCell(final Column column, final Updater updater) {
        this(column, updater, (T) null);
    }

    public SimpleCell(Column column, T value) {
        this(column, null, value);
    }

    public SimpleCell(Column column, Updater updater, T value) {
        // A column is required because getRangeValues, getDisplayValue and update all dereference
        // it.
        if (column == null) {
            throw new NullPointerException();
        }

        this.column = column;
        this.updater = updater;

        set(value);
    }

    public T get() {
        return value;
    }

    public void set(T value) {
        set(value, null, null, null);
    }

    public void set(T value, String objectId, String objectType) {
        set(value, null, objectId, objectType);
    }

    public void set(T value, String relationshipId, String objectId, String objectType) {
        this.value = value;

        // Order matters here. Integer is tested before Number, so an Integer becomes TYPE_INTEGER,
        // while Long, Double or BigDecimal fall to TYPE_REAL. Null and unmatched classes become
        // TYPE_UNKNOWN.
        if (value instanceof String) {
            this.type = Cell.TYPE_STRING;
        } else if (value instanceof Date) {
            this.type = Cell.TYPE_DATETIME;
        } else if (value instanceof Integer) {
            this.type = Cell.TYPE_INTEGER;
        } else if (value instanceof Number) {
            this.type = Cell.TYPE_REAL;
        } else if (value instanceof Boolean) {
            this.type = Cell.TYPE_BOOLEAN;
        } else {
            this.type = Cell.TYPE_UNKNOWN;
        }

        // Null ids overwrite earlier ones, so set(value) also drops any object and relationship
        // stored by a previous call.
        setRelationshipId(relationshipId);
        setObjectId(objectId);
        setObjectType(objectType);
    }

    /**
     * @deprecated Use {@link #set(Object)} instead.
     */
    @Deprecated
    @Override
    public CellValue addValue(String value) {
        set((T) value);
        // The same view instance is returned on every call rather than a new value object. The
        // erased cast stores any String, typed as TYPE_STRING.
        return this.cellvalue;
    }

    /**
     * @deprecated Use {@link #set(Object, String, String, String)} instead.
     */
    @Deprecated
    @Override
    public CellValue addValue(String value, String relationshipId, String objectId, String objectType) {
        set((T) value, relationshipId, objectId, objectType);
        return this.cellvalue;
    }

    @Override
    public void removeValueAt(int i) {
        // With at most one value, removing at any index empties the whole cell.
        clearValues();
    }

    @Override
    public void clearValues() {
        set(null);
        setObjectId(null);
        setObjectType(null);
        setRelationshipId(null);
    }

    @Override
    public Column getColumn() {
        return column;
    }

    @Override
    public CellValue getFirstValue() {
        return this.cellvalue;
    }

    @Override
    public CellValue getValueAt(int i) {
        // The index is ignored. Every position returns the shared view, even when the cell holds
        // no value.
        return this.cellvalue;
    }

    @Override
    public int getValueCount() {
        // The count is one for a non-null value and zero otherwise. The view object exists in both
        // cases.
        return get() != null ? 1 : 0;
    }

    @Override
    public Iterator<CellValue> getValues() {
        if (hasValues()) {
            // Iteration yields the view only when a value is set, matching getValueCount.
            return new SingleItemIterator<CellValue>(cellvalue);
        } else {
            return IteratorUtils2.emptyIterator();
        }
    }

    @Override
    public Iterator<CellValue> iterator() {
        return getValues();
    }

    @Override
    public boolean hasValues() {
        return get() != null;
    }

    @Override
    public int indexOf(CellValue value) {
        // The result is 0 for any argument, since there is only one slot.
        return 0;
    }

    @Override
    public RangeValue getRangeValueAt(int i) {
        Iterator<RangeValue> itr = getRangeValues();
        if (itr != null) {
            return IteratorUtils2.getElement(itr, i);
        }

        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getRangeValueCount() {
        // Counting walks a fresh iterator over the column's list each time.
        return IteratorUtils2.countElements(getRangeValues());
    }

    @Override
    public Iterator<RangeValue> getRangeValues() {
        // Range values come from the column, so every cell of a column sees the same list. A null
        // list becomes an empty iterator, so callers need no null check.
        List<RangeValue> rangeValues = getColumn().getRangeValues();
        if (rangeValues == null) {
            return IteratorUtils2.emptyIterator();
        }

        return rangeValues.iterator();
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public boolean isEditable() {
        return editable;
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(final String objectId) {
        this.objectId = objectId;
    }

    public String getObjectType() {
        return objectType;
    }

    public void setObjectType(final String objectType) {
        this.objectType = objectType;
    }

    public String getRelationshipId() {
        return this.relId;
    }

    public void setRelationshipId(final String relId) {
        this.relId = relId;
    }

    @Override
    public Row getRow() {
        return row;
    }

    @Override
    public void setRow(Row row) {
        this.row = row;
    }

    @Override
    public int compareTo(Cell o) {
        // Only SimpleCell instances can be compared. Any other Cell, or null, ends in
        // IllegalArgumentException carrying the class name.
        if (o instanceof SimpleCell) {
            SimpleCell<?> other = (SimpleCell<?>) o;

            // Cells of different types never compare equal: unknown types sort last. Integer and
            // real cells compare by number; other known types are ordered by type code.
            boolean bothNumbers = (isInteger() || isReal()) && (other.isInteger() || other.isReal());
            if (!bothNumbers && other.getType() != this.getType()) {
                if (this.getType() == Cell.TYPE_UNKNOWN) {
                    return 1;
                }
                if (other.getType() == Cell.TYPE_UNKNOWN) {
                    return -1;
                }
                return this.getType() < other.getType() ? -1 : 1;
            }

            // The switch uses this cell's type. When only numeric types differ, both sides are
            // read through getNumberValue, so an Integer 3 against a Double 2.5 compares 3.0 with
            // 2.5 and returns 1.
            switch (type) {
            case TYPE_INTEGER:
            case TYPE_REAL: {
                // Going through double means large longs or BigDecimals that differ only beyond
                // double precision compare as equal.
                double d1 = this.getNumberValue().doubleValue();
                double d2 = other.getNumberValue().doubleValue();

                if (d1 == d2) {
                    return 0;
                } else if (d1 < d2) {
                    return -1;
                }
                return 1;
            }
            case TYPE_BOOLEAN:
                return CompareUtils.booleanCompare(getBooleanValue(), other.getBooleanValue());
            case TYPE_DATETIME:
                return this.getDateValue().compareTo(other.getDateValue());
            case TYPE_STRING:
                return CompareUtils.compare(getStringValue(), other.getStringValue());
            // Unknown types land here, including two empty cells, which return 0. Comparables use
            // their natural order, other non-null objects compare by toString, and a non-null
            // value sorts before null.
            default: {
                Object o1 = this.get();
                Object o2 = other.get();

                if (o1 instanceof Comparable && o2 instanceof Comparable) {
                    return CompareUtils.compare((Comparable) o1, (Comparable) o2);
                } else if (o1 != null && o2 != null) {
                    return CompareUtils.compare(o1.toString(), o2.toString());
                } else if (o1 != null) {
                    return -1;
                } else if (o2 != null) {
                    return 1;
                }

                return 0;
            }
            }
        }
        throw new IllegalArgumentException(o != null ? o.getClass().getName() : "<null>");
    }

    @Override
    public boolean isBoolean() {
        return getType() == Cell.TYPE_BOOLEAN;
    }

    @Override
    public boolean isDateTime() {
        return getType() == Cell.TYPE_DATETIME;
    }

    @Override
    public boolean isInteger() {
        return getType() == Cell.TYPE_INTEGER;
    }

    @Override
    public boolean isReal() {
        return getType() == Cell.TYPE_REAL;
    }

    @Override
    public boolean isString() {
        return getType() == Cell.TYPE_STRING;
    }

    @Override
    public boolean isUnknown() {
        return getType() == Cell.TYPE_UNKNOWN;
    }

    /**
     * Returns the underlying Boolean value, or <code>null</code> if no Boolean value.
     */
    public Boolean getBooleanValue() {
        // The typed getters return null instead of converting, so a string cell holding "true"
        // yields null here.
        return isBoolean() ? (Boolean) get() : null;
    }

    /**
     * Returns the underlying date value, null if no date value.
     */
    public Date getDateValue() {
        return isDateTime() ? (Date) get() : null;
    }

    /**
     * Returns the underlying number value, null if no number value.
     */
    public Number getNumberValue() {
        // Integer and real cells both answer here, which the numeric branch of compareTo relies
        // on.
        if (isInteger() || isReal()) {
            return (Number) get();
        }

        return null;
    }

    /**
     * Returns the underlying value.
     */
    public String getValue() {
        Object value = get();
        // This is the plain toString of the object, without the NumberUtils or DateUtils
        // formatting that getDisplayValue applies. An empty cell gives empty text, not null.
        return value != null ? value.toString() : "";
    }

    /**
     * Returns a string value if of type STRING, else null.
     */
    public String getStringValue() {
        return isString() ? (String) get() : null;
    }

    /**
     * Returns the value that should be used in searches.
     */
    public String getSearchString() {
        // Searches match the formatted text shown to the user, not the raw value.
        return getDisplayValue();
    }

    /**
     * Returns value to be displayed in the client.
     */
    public String getDisplayValue() {
        Object value = get();
        if (value == null) {
            return "";
        }

        switch (getType()) {
        case Cell.TYPE_BOOLEAN:
            // Boolean text is fixed English. Dates are formatted with the column locale.
            return ((Boolean) value).booleanValue() ? "True" : "False";
        case Cell.TYPE_DATETIME:
            return DateUtils.formatForDisplay((Date) value, getColumn().getLocale());
        case Cell.TYPE_INTEGER:
            return NumberUtils.formatInteger((Number) value);
        case Cell.TYPE_REAL:
            return NumberUtils.formatDecimal((Number) value);
        case Cell.TYPE_STRING:
            return (String) value;
        default:
            return value.toString();
        }
    }

    public boolean update(TableClient.Entry entry, String newValue, Environment env) throws TVCException {
        // Nothing is written unless the cell is editable and has an updater. A return of false
        // tells the caller that no update was made.
        if (isEditable() && (this.updater != null)) {
            ValueFormat format = null;

            // The format follows the current value's type. String and unknown cells get none, so
            // their text passes through unchanged. For a real cell, input "2,5" is normalized by
            // RealValueFormat to 2 followed by the locale decimal symbol and 5.
            switch (getType()) {
            case Cell.TYPE_BOOLEAN:
                format = BooleanValueFormat.getInstance();
                break;
            case Cell.TYPE_DATETIME:
                format = DateValueFormat.getInstance(getColumn().getLocale());
                break;
            case Cell.TYPE_INTEGER:
                format = IntValueFormat.getInstance();
                break;
            case Cell.TYPE_REAL:
                format = RealValueFormat.getInstance();
                break;
            }

            if (format != null) {
                newValue = format.formatForEdit(newValue);
            }
            // A null value, whether passed in or produced by a format, becomes empty text, so the
            // updater always receives a string.
            if (newValue == null) {
                newValue = "";
            }
            // The shared view is passed, so the updater reads the ids and the old value from this
            // cell's current state.
            return updater.updateCellValue(entry, this.cellvalue, newValue, env);

        }
        return false;
    }

}
