package com.lantato.tvc.core.table;

import com.lantato.tvc.commons.collections15.Predicate;
import com.lantato.tvc.core.gui.table.Column;

/**
 * A predicate that let visible columns or forced columns through.
 *
 */
public class DefaultColumnsPredicate implements Predicate<Column> {
    private EvaluatedTableBean<? extends TableData> table;

    /** Creates the predicate for the given table. */
    public DefaultColumnsPredicate(EvaluatedTableBean<? extends TableData> table) {
        this.table = table;
    }

    public boolean evaluate(Column column) {
        // Forced columns are evaluated even when hidden, for example sorted columns.
        return column.isVisible() || table.isEvaluationForcedFor(column);
    }

}
