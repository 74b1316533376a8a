/*
 * Callback that receives PaginationChangeEvent snapshots of a paginated table's range and flag.
 */
package com.lantato.tvc.core.table;

import java.util.EventListener;

public interface PaginationChangeListener extends EventListener {

    void paginationChanged(PaginationChangeEvent event);

}
