/*
 * Receives the row whose selection or selectable state changed.
 */
package com.lantato.tvc.core.table;

public interface TableBeanProxy {

  /* Event support */
  public void selectionChanged(TableData data);
  public void selectableChanged(TableData data);
}
