package com.lantato.tvc.core.table.model;

import com.lantato.tvc.core.TVCException;

import java.util.ArrayList;
import java.util.List;

/**
 * Table model base with read-only cells; subclasses supply the rows and values.
 */
public abstract class AbstractTableModel extends AbstractTableColumnModel implements TableModel {

	private final List<TableModelListener> listeners = new ArrayList<TableModelListener>();

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	/**
	 * Cells are never editable here, so a value set is dropped.
	 */
	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) throws TVCException {
		// Do nothing
	}

	@Override
	public synchronized void addTableModelListener(TableModelListener listener) {
		// A null listener is skipped, so the fire loop never meets one.
		if (listener != null) {
			listeners.add(listener);
		}
	}

	@Override
	public synchronized void removeTableModelListener(TableModelListener listener) {
		// Removes one registration, so a listener added twice stays registered once.
		listeners.remove(listener);
	}

	/**
	 * Tells every listener that the whole content changed; one event is shared by all of them.
	 */
	protected synchronized void fireTableContentChanged() {
		if (!listeners.isEmpty()) {
			TableModelEvent event = new TableModelEvent(this);
			// Listeners are called under this model's lock, so adding or removing from other
			// threads waits until all are told.
			for (int i = 0; i < listeners.size(); i++) {
				listeners.get(i).tableContentChanged(event);
			}
		}
	}
}
