package com.lantato.tvc.core.table;

/**
 * Interface which iterates over visible table data. 
 */
public interface TableDataVisitor {

  /**
   * Visit specified TableData.
   * @param td td
   */
  public void visit(TableData td);

}
