/*
 * Change event whose source is the TableModel passed in, which getModel casts back from getSource.
 */
package com.lantato.tvc.core.table.model;

import java.util.EventObject;

public class TableModelEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public TableModelEvent(TableModel source) {
		super(source);
	}

	public TableModel getModel() {
		return (TableModel)getSource();
	}
}
