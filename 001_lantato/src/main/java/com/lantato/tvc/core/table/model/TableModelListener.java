/*
 * Callbacks for a TableModel's listeners, covering inserted or removed row ranges and wholesale
 * content changes.
 */
package com.lantato.tvc.core.table.model;

public interface TableModelListener {

	void tableRowsInserted(TableModelEvent evt, int firstRow, int lastRow);

	void tableRowsRemoved(TableModelEvent evt, int firstRow, int lastRow);

	void tableContentChanged(TableModelEvent evt);
}
