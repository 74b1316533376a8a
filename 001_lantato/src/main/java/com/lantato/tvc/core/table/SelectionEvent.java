/*
 * Table event that carries the single row whose selection or selectable state is being reported to
 * SelectionListener callbacks.
 */
package com.lantato.tvc.core.table;

public class SelectionEvent extends TableEvent {

    private static final long serialVersionUID = 1L;

    private final TableData data;

    public SelectionEvent(TableBean<? extends TableData> table, TableData data) {
        super(table);
        this.data = data;
    }

    public TableData getData() {
        return data;
    }
}
