/*
 * Extends the column model with row access: a row count, reading, writing and editability checks
 * for each cell by row and column index, change listener registration, and a refresh request.
 */
package com.lantato.tvc.core.table.model;

import com.lantato.tvc.core.TVCException;

public interface TableModel extends TableColumnModel {

	int getRowCount();

	boolean isCellEditable(int rowIndex, int columnIndex);

	Object getValueAt(int rowIndex, int columnIndex);

	void setValueAt(Object value, int rowIndex, int columnIndex) throws TVCException;

	void addTableModelListener(TableModelListener listener);

	void removeTableModelListener(TableModelListener listener);

	void refresh();

}
