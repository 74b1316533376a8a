package com.lantato.tvc.core.table;

import java.util.EventListener;

/**
 * Listener interface to handle modified table (cell values). Can either handle a
 * single cell change, or multiple cells changed (at once).
 */
public interface TableEditListener extends EventListener {

  /**
   * Called after a table (cell value) has been modified.
   * Only called when a single cell value changes.
   * 
   * @param event the event
   */
  public void afterEdit(TableEditEvent event);

  /**
   * Called after a table (cell values) has been modified.
   * Only called when multiple cell values change.
   * 
   * @param event the event
   */
  public void afterEdit(TableMassEditEvent event);

}
