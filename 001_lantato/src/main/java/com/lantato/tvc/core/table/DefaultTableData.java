package com.lantato.tvc.core.table;

import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.Row;
import com.lantato.tvc.core.util.FakeHashMap;

import java.util.Map;

/**
 * Default implementation of a {@link TableData}.
 */
public class DefaultTableData extends FakeHashMap<Object, Object> implements TableData {
    
    /**
     * To avoid serialization issues, we simply replace ourselves with a plain Map/HashMap.
     * 
     *
     * @return Data
     */
    private Object writeReplace() {
        // Serialization writes the plain map instead of this object, so the flags, row and table
        // link are not carried over.
        return getHashMap();
    }

    /**
     * The flag used when a re-evaluation is required
     */
    protected static final int EVALUATION_REQUIRED = 1;

    /**
     * The flag used when this data is selected
     */
    protected static final int SELECTED = 2;

    /**
     * The flag used when this data can be selected
     */
    protected static final int SELECTABLE = 4;

    /**
     * The flag used when this data is visible
     */
    protected static final int VISIBLE = 8;

    /**
     * The flag used when this data is highlighted
     */
    protected static final int HIGHLIGHTED = 16;

    /**
     * The flag used when this data is navigable
     */
    protected static final int NAVIGABLE = 32;

    /**
     * New data starts visible, selectable and navigable, but not selected, highlighted or marked
     * for evaluation.
     */
    protected int getDefaultFlags() {
        return VISIBLE | SELECTABLE | NAVIGABLE;
    }

    /**
     * Each flag is one bit; for example the default value is 8 | 4 | 32 = 44.
     */
    private int flags = getDefaultFlags();

    protected boolean isSet(int flag) {
        return (flags & flag) != 0;
    }

    /**
     * Synchronized because flags is updated by a read-modify-write that would lose bits under
     * concurrent calls.
     */
    protected synchronized void set(int flag, boolean set) {
        if (set) {
            flags = flags | flag;
        } else {
            flags = flags & ~flag;
        }
    }

    /**
     * The row this data manages
     */
    protected transient Row row;

    public final long id;

    /**
     * The table this data belongs to
     */
    protected transient TableBeanProxy table;

    /**
     * Creates a new table data from the map filled in by an evaluator.
     * 
     * @param id The data id
     * @param dataMap The data map given by the evaluator
     * @param proxy The table this data belongs to
     */
    protected DefaultTableData(final long id, final Map<Object, Object> dataMap, final TableBeanProxy proxy) {
        super(dataMap);
        this.id = id;
        this.table = proxy;
    }

    /**
     * Creates a new table data for the given relationship and object
     * 
     * @param id The data id
     * @param relationshipId The relationship id for this object
     * @param objectId The object id
     * @param proxy The table
     */
    protected DefaultTableData(final long id, final String relationshipId, final String objectId,
            final TableBeanProxy proxy) {
        this.id = id;
        this.table = proxy;
        setObjectId(objectId);
        setRelationshipId(relationshipId);
    }

    /**
     * Copies the given data and attaches it to the given table.
     * 
     * @param original The data to copy
     * @param proxy The table the new data belongs to.
     */
    protected DefaultTableData(final DefaultTableData original, final TableBeanProxy proxy) {
        // The copy keeps the original id and data map entries but is attached to the new table.
        this(original.getId(), original, proxy);
        this.flags = original.flags;
        // The row is shared with the original, not copied.
        this.row = original.row;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Use copy(TableBeanProxy) instead; clone is always refused.
        throw new CloneNotSupportedException();
    }

    public TableData copy(TableBeanProxy table) {
        return new DefaultTableData(DefaultTableData.this, table);
    }

    public long getId() {
        return id;
    }

    public String getObjectId() {
        // The object id is kept in the data map under the key "id", so it also appears in the
        // serialized map.
        return (String) getData("id");
    }

    public void setObjectId(String objectId) {
        putData("id", objectId);
    }

    public String getRelationshipId() {
        return (String) getData("id[connection]");
    }

    public void setRelationshipId(String relationshipId) {
        // Relationship ids share the data map with evaluated values, under the key
        // "id[connection]".
        putData("id[connection]", relationshipId);
    }

    public Row getRow() {
        return row;
    }

    public void setRow(Row row) {
        this.row = row;
    }

    public Object getData(Object key) {
        return get(key);
    }

    public void putData(Object key, Object data) {
        // A null value removes the key, so the map never holds null values through this method.
        if (data != null) {
            put(key, data);
        } else {
            remove(key);
        }
    }

    public boolean isEvaluationRequired() {
        // Data with no row yet always needs evaluation, whatever the flag says.
        return isSet(EVALUATION_REQUIRED) || getRow() == null;
    }

    public void setEvaluationRequired(boolean evaluationRequired) {
        set(EVALUATION_REQUIRED, evaluationRequired);
    }

    public boolean isSelected() {
        return isSet(SELECTED);
    }

    public synchronized void setSelected(boolean selected) {
        // Only real changes notify the table, so repeating the same value fires nothing.
        if (selected != isSelected()) {
            set(SELECTED, selected);
            if (table != null) {
                table.selectionChanged(this);
            }
            // Selection also sets the highlight to the same value.
            setHighlighted(selected);
        }
    }

    public boolean isSelectable() {
        return isSet(SELECTABLE);
    }

    public synchronized void setSelectable(boolean selectable) {
        // The table is notified only when the value actually changes and a table is attached.
        if (selectable != isSelectable()) {
            set(SELECTABLE, selectable);

            if (table != null) {
                table.selectableChanged(this);
            }
        }
    }

    public boolean isVisible() {
        return isSet(VISIBLE);
    }

    public void setVisible(boolean visible) {
        set(VISIBLE, visible);
    }

    public boolean isHighlighted() {
        return isSet(HIGHLIGHTED);
    }

    public void setHighlighted(boolean highlighted) {
        set(HIGHLIGHTED, highlighted);
    }

    public boolean isNavigable() {
        return isSet(NAVIGABLE);
    }

    public void setNavigable(boolean navigable) {
        set(NAVIGABLE, navigable);
    }

    public Cell getCell(Column col) {
        // Cell lookups return null until a row has been assigned.
        if (row == null) {
            return null;
        }
        return row.getCell(col);
    }

    public Cell getCell(final String colName) {
        if (row == null) {
            return null;
        }
        return row.getCell(colName);
    }

    public Cell getCell(final int col) {
        if (row == null) {
            return null;
        }
        return row.getCellAt(col);
    }

    protected TableBeanProxy getProxy() {
        return table;
    }

    /**
     * After this, selection and selectable changes no longer notify any table.
     */
    protected void unsetProxy() {
        this.table = null;
    }

    public void accept(TableDataVisitor visitor) {
        visitor.visit(this);
    }

}
