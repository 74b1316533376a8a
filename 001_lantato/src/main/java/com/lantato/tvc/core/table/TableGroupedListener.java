package com.lantato.tvc.core.table;

import java.util.EventListener;

/**
 * The interface for table grouped listener.
 */
public interface TableGroupedListener extends EventListener {

  /**
   * Triggered when a table has been grouped.
   * 
   * @param evt grouped event
   */
  void wasGrouped(TableGroupedEvent evt);

}
