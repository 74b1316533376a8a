/*
 * Event whose source is one table bean and which also carries a second table bean and an object
 * id, each stored as given without checks.
 */
package com.lantato.tvc.core.table;

public class TableNavigateEvent extends TableEvent {

  private static final long serialVersionUID = 1L;
  private final TableBean<? extends TableData> newTable;
  private final String objectId;

  public TableNavigateEvent(TableBean<? extends TableData> table, TableBean<? extends TableData> newTable, String objectId) {
    super(table);
    this.newTable = newTable;
    this.objectId = objectId;
  }

  public TableBean<? extends TableData> getNewTable() {
    return newTable;
  }

  public String getObjectId() {
    return objectId;
  }

}
