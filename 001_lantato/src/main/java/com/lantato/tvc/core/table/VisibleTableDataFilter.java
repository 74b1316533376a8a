/*
 * Table data filter with an extra boolean query on a table and column.
 */
package com.lantato.tvc.core.table;

import com.lantato.tvc.core.gui.table.Column;

public interface VisibleTableDataFilter extends TableDataFilter {

  boolean isUsing(TableBean<? extends TableData> desiredViewTable, Column c);
  
}
