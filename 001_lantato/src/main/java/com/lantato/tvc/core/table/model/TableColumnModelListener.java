/*
 * Callbacks for a run of count columns inserted into or removed from a TableColumnModel, starting
 * at index off.
 */
package com.lantato.tvc.core.table.model;

public interface TableColumnModelListener {

    void tableColumnsInserted(final TableColumnModelEvent event,
                              final int off,
                              final int count);

    void tableColumnsRemoved(final TableColumnModelEvent event,
                             final int off,
                             final int count);
}
