package com.lantato.tvc.core.table;

import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.table.Cell;

/**
 * Class representing table after a mass cell changing is performed.
 */
public class TableMassEditEvent extends TableEvent {

  /**
   * Serial version Uid.
   */
  private static final long serialVersionUID = 1L;

  /**
   * All table entries (table data).
   */
  private final TableData[] data;

  /**
   * All modified cells.
   */
  private final Cell[] cells;

  /**
   * Defines the new value.
   */
  private final String value;
  
  /**
   * The environment the whole event exist in.
   */
  private final Environment env;

  /**
   * Instantiates a new table mass edit event.
   * 
   * @param table 
   *  the table
   * @param data
   *  the data (table rows)
   * @param cells
   *  the cells
   * @param value
   *  the value
   */
  public TableMassEditEvent(TableBean<?> table, TableData[] data,
      Cell[] cells, String value, Environment env) {
    super(table);
    this.data = data;
    this.cells = cells;
    this.value = value;
    this.env = env;
  }

  /**
   * Getter instance for all table entries.
   * 
   * @return the table data
   */
  public TableData[] getTableData() {
    return data;
  }

  /**
   * Getter instance for all modified cells.
   * 
   * @return the cells
   */
  public Cell[] getCells() {
    return cells;
  }

  /**
   * Returns the new value.
   * 
   * @return the new value
   */
  public String getNewValue() {
    return value;
  }

  /**
   * Returns the enviroment for this event.
   * 
   * @return env
   */
  public Environment getEnv() {
    return env;
  }

}
