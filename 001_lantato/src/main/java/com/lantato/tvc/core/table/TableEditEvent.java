package com.lantato.tvc.core.table;

import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.table.CellValue;

/**
 * Class representing a table bean after cell edit.
 */
public class TableEditEvent extends TableEvent {

  /**
   * Required. Defines a serial versionId.
   */
  private static final long serialVersionUID = 1L;

  /**
   * Defines the table data as a value. Holds the row and column for the
   * changed cell value.
   */
  private final TableData tableData;

  /**
   * The (new) cell value.
   */
  private final CellValue cellValue;

  /**
   * The new value.
   * Used together with the cell value
   */
  private final String newValue;
  
  /**
   * May be null; the constructor stores whatever it receives.
   */
  private final Environment env;

  /**
   * Instantiates a new table edit event.
   * 
   * @param table
   *          the table
   * @param data
   *          the data
   * @param value
   *          the value
   */
  public TableEditEvent(TableBean<? extends TableData> table,
      TableData data, CellValue value, String newValue, Environment env) {
    // The table becomes the event source and is returned by getTable().
    super(table);
    // No argument is checked, so any of these fields may be null.
    tableData = data;
    cellValue = value;
    this.newValue = newValue;
    this.env = env;
  }

  /**
   * Returns the table data.
   * 
   * @return the table data
   */
  public TableData getTableData() {
    return tableData;
  }

  /**
   * Getter instance for the cell value.
   * 
   * @return the cell value
   */
  public CellValue getCellValue() {
    return cellValue;
  }

  /**
   * Returns the new value.
   * 
   * @return the new value
   */
  public String getNewValue() {
    return newValue;
  }

  /**
   * Returns environment for the event.
   * 
   * @return environment
   */
  public Environment getEnv() {
    return env;
  }

}
