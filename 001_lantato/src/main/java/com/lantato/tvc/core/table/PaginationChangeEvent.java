/*
 * Immutable event carrying a paginated table's page range and pagination flag. The values are
 * either read from the table when the event is built or passed in explicitly, and listeners read
 * them back through the two getters.
 */
package com.lantato.tvc.core.table;

public class PaginationChangeEvent extends TableEvent {

    private static final long serialVersionUID = 1L;

    private final boolean paginated;
    private final int pageTableDataRange;

    public PaginationChangeEvent(PaginatedTableBean<? extends TableData> table) {
        // Snapshots the table's current range and flag, so later changes to the table do not alter
        // this event.
        this(table, table.getPageTableDataRange(), table.isPaginated());
    }

    public PaginationChangeEvent(PaginatedTableBean<? extends TableData> table,
                                 int pageTableDataRange,
                                 boolean paginated) {
        super(table);
        this.pageTableDataRange = pageTableDataRange;
        this.paginated = paginated;
    }

    public boolean isPaginated() {
        return paginated;
    }

    public int getPageTableDataRange() {
        return pageTableDataRange;
    }

}
