/*
 * Event carrying the source table, passed to TableEvent, and the clone made from it; getClone
 * returns the clone exactly as passed.
 */
package com.lantato.tvc.core.table;

public class TableClonedEvent extends TableEvent {
   private static final long serialVersionUID = 1L;
   
   private final TableBean<? extends TableData> clone;
   
   public TableClonedEvent(TableBean<? extends TableData> table, TableBean<? extends TableData> clone) {
      super(table);
      this.clone = clone;
   }
   
   public TableBean<? extends TableData> getClone() {
      return clone;
   }
}
