package com.lantato.tvc.core.table;

import com.lantato.tvc.commons.lang.ObjectUtils;
import com.lantato.tvc.core.db.aef.misc.TableRowIdParam;

/**
 * (Table) Data filter accepting table data whose object id and relationship id
 * match a row of a {@link TableRowIdParam}.
 */
public class TableRowIdParamDataFilter implements TableDataFilter {

  private final TableRowIdParam param;

  /**
   * A null param is accepted here; accept then rejects every row.
   */
  public TableRowIdParamDataFilter(TableRowIdParam param) {
    this.param = param;
  }


  /*
   * (non-Javadoc)
   * @see com.lantato.tvc.core.table.TableDataFilter#accept(com.lantato.tvc.core.table.TableData)
   */
  @Override
  public boolean accept(TableData data) {
    if (param == null) {
      return false;
    }
    String objectId = data.getObjectId();
    String relId = data.getRelationshipId();
    // Rows with neither id set are never matched, even against a row in param that has both ids
    // null.
    if (objectId != null || relId != null) {
      for (int i = 0; i < param.getRowCount(); i++) {
        if (ObjectUtils.equals(objectId, param.getObjectIdAt(i))) {
          // Both ids must match the same param row; matches taken from different rows do not
          // count.
          if (ObjectUtils.equals(relId, param.getRelationshipIdAt(i))) {
            return true;
          }
        }
      }
    }
    return false;
  }

}
