package com.lantato.tvc.core.table;

import com.lantato.tvc.commons.collections15.Predicate;
import com.lantato.tvc.core.gui.table.Column;

/**
 * This is a Predicate limiting column actions to the columns of a given table which are not forced evaluation columns.
 */
public class NonForcedColumnsPredicate implements Predicate<Column> {

  private Predicate<Column> defaultPredicate;
  private EvaluatedTableBean<? extends TableData> table;

  public NonForcedColumnsPredicate(EvaluatedTableBean<? extends TableData> table) {
    this(table, null);
  }

  public NonForcedColumnsPredicate(EvaluatedTableBean<? extends TableData> table,
                                   Predicate<Column> defaultPredicate) {
    this.table = table;
    this.defaultPredicate = defaultPredicate;
  }

  @Override
  public boolean evaluate(Column column) {
    // A forced evaluation column is always rejected, even when the default predicate would accept
    // it.
    if (table.isEvaluationForcedFor(column))
      return false;
    else
      return defaultPredicate != null ? defaultPredicate.evaluate(column) : true;
  }

}
