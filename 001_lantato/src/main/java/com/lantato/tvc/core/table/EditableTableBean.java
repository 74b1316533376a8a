package com.lantato.tvc.core.table;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.table.Cell;

import java.util.Iterator;

/**
 * A table bean that can be edited by an external client.
 *
 */
public interface EditableTableBean<T extends TableData> extends TableBean<T> {

    /**
     * Controls whether this table is editable or not.
     * 
     * @param editable <code>true</code> to make the table editable, <code>false</code> to set it back to read/only mode.
     * @see #isEditSupported()
     */
    public void setEditable(boolean editable);

    /**
     * Gets if this table is editable or not.
     * 
     * @return <code>true</code> if table is editable (see {@link #setEditable(boolean)}).
     * @see #setEditable(boolean)
     */
    public boolean isEditable();
    
    /**
     * Edits the table data of the selected cell. 
     * @param data
     * @param cell
     * @param columnIndex
     * @param newValue
     * @param env
     * @throws TVCException 
     */
    public void editCell(final TableData data, final Cell cell, final int columnIndex, final String newValue, Environment env) throws TVCException;
    
    /**
     * Editing of multiple cells.
     * @param data
     * @param cell
     * @param newValue
     * @param env
     * @throws TVCException 
     */
    public void editCells(final TableData[] data, final Cell[] cell, final String newValue, Environment env) throws TVCException;
    
    /**
     * When false, setEditable(true) should not be expected to enable editing.
     */
    public boolean isEditSupported();

    /**
     * Registers a listener told about edits made through this table.
     */
    public void addTableEditListenerListener(final TableEditListener listener);

    public void removeTableEditListener(final TableEditListener listener);

    /**
     * Gives the registered edit listeners in turn.
     */
    public Iterator<TableEditListener> getTableEditListeners();

}
