package com.lantato.tvc.core.table;

import com.lantato.tvc.core.table.group.GroupStructureBean;

/**
 * The event fired when a table is grouped.
 */
public class TableGroupedEvent extends TableEvent {

  private static final long serialVersionUID = 1L;

  /**
   * Stored as given and may be null.
   */
  private final GroupStructureBean grouped;

  /**
   * Initializes table grouped event with specified table bean and new grouped table
   * structure.
   * 
   * @param table table
   * @param grouped grouped table structure
   */
  public TableGroupedEvent(TableBean<? extends TableData> table, GroupStructureBean grouped) {
    // The table is the source and the grouped structure is the new result, so the two may differ.
    super(table);
    this.grouped = grouped;
  }

  /**
   * Returns new grouped structure.
   * 
   * @return grouped structure
   */
  public GroupStructureBean getGrouped() {
    return grouped;
  }

}
