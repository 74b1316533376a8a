package com.lantato.tvc.core.table;

import java.util.EventObject;

/**
 * Class representing a modified table bean.
 */
public class TableEvent extends EventObject {

  /**
   * Required. Defines a serial version uid.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Instantiates a new table event.
   * 
   * @param table the table
   */
  public TableEvent(TableBean<? extends TableData> table) {
    super(table);
  }

  /**
   * Gets the table.
   * 
   * @return source (=table)
   */
  public TableBean<? extends TableData> getTable() {
    // This cast always holds because the only constructor accepts a TableBean as the source.
    return (TableBean<? extends TableData>) getSource();
  }

}
