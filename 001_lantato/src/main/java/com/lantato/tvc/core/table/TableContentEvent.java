/*
 * Event linking a table to a single TableData row, which getTableData returns exactly as given to
 * the constructor.
 */
package com.lantato.tvc.core.table;

public class TableContentEvent extends TableEvent {
   private static final long serialVersionUID = 1L;

   private final TableData data;
   
   public TableContentEvent(TableBean<? extends TableData> table, TableData data) {
      super(table);
      this.data = data;
   }

   public TableData getTableData() {
      return data;
   }
}
