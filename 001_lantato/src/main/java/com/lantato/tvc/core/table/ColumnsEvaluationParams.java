/*
 * Evaluation params that restrict evaluation to a fixed set of columns, over either the displayed
 * rows or all rows of the table. The object is its own column predicate, so the chain asks it both
 * which rows to use and which columns pass. Cells are never reused and the table is never reloaded
 * for these params.
 */
package com.lantato.tvc.core.table;

import com.lantato.tvc.commons.collections15.Predicate;
import com.lantato.tvc.core.gui.table.Column;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Specific columns on specific rows evaluation params.
 */
public class ColumnsEvaluationParams extends AbstractEvaluationParams implements Predicate<Column> {
    private final List<Column> columns;
    private final boolean displayed;

    /** Creates params for the given columns on displayed or all rows. */
    public ColumnsEvaluationParams(Column[] columns, boolean displayed) {
        // The list is a fixed-size view over the caller's array, so later changes to that array
        // show up in evaluate.
        this.columns = Arrays.asList(columns);
        this.displayed = displayed;
    }

    @Override
    public Iterator<? extends TableData> getAvailableTableData(EvaluatedTableBean<? extends TableData> table) {
        // The flag chosen at construction decides the row source; true limits evaluation to the
        // rows the table currently displays.
        if (displayed) {
            return table.getDisplayedTableData();
        } else {
            return table.getTableData();
        }
    }

    @Override
    public Predicate<Column> getColumnPredicate(EvaluatedTableBean<? extends TableData> table) {
        // Returning this routes each column test to evaluate below, whatever table is passed.
        return this;
    }

    @Override
    public boolean allowReuseCells(EvaluatedTableBean<? extends TableData> table) {
        return false;
    }

    @Override
    public boolean allowTableReload(EvaluatedTableBean<? extends TableData> table) {
        return false;
    }

    @Override
    public String describe(EvaluatedTableBean<? extends TableData> table) {
        return "specific columns on " + (displayed ? "displayed rows" : "all rows");
    }

    @Override
    public boolean isReadOnly(EvaluatedTableBean<? extends TableData> table) {
        return false;
    }

    @Override
    public boolean evaluate(Column input) {
        // Membership relies on Column.equals, so a column passes only when it matches one of the
        // given columns.
        return columns.contains(input);
    }

}
