package com.lantato.tvc.core.table;

import java.util.EventListener;

/**
 * The table listener. Used to listen after state changes to a table bean.
 */
public interface TableListener extends EventListener {

  /**
   * A table extension plug-in or table extension function has modified column(s)
   * in a table view.
   */
  void columnsUpdated(TableEvent evt);

  /**
   * Triggered when table has been evaluated.
   * 
   * @param evt evaluated event
   */
  void tableEvaluated(TableEvent evt);

  /**
   * Triggered when a table has been invalidated.
   * 
   * @param evt invalidated event
   */
  void tableInvalidated(TableEvent evt);

  /**
   * Fired when a table has been sorted.
   * 
   * @param evt the evt
   */
  void tableSorted(TableEvent evt);

  /**
   * Triggered when a table view has changed.
   * 
   * @param evt view changed event
   */
  void viewChanged(TableEvent evt);

  /**
   * Persistable table data has changed.
   * 
   * @param evt changed event
   */
  void tableChanged(TableEvent evt);

  /**
   * Table visuals (display filter and/or row/column visibility) has 
   * changed.
   * 
   * @param evt visuals changed event
   */
  void visualsChanged(TableEvent evt);

}
