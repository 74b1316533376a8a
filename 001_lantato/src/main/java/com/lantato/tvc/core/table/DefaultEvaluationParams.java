/*
 * Supplies the evaluation settings for a whole-table pass: every row the table holds, and either
 * all columns or only the visible ones, depending on the table's flag. Read-only mode comes from
 * the table, cell reuse is refused and table reloading is allowed. describe joins the column and
 * row descriptions into the label that EvaluationChain writes to its log.
 */
package com.lantato.tvc.core.table;

import com.lantato.tvc.commons.collections15.Predicate;
import com.lantato.tvc.core.gui.table.Column;

import java.util.Iterator;

/**
 * Default implementation of {@link EvaluationParams}.
 *
 */
public class DefaultEvaluationParams extends AbstractEvaluationParams {

    @Override
    public Iterator<? extends TableData> getAvailableTableData(EvaluatedTableBean<? extends TableData> table) {
        return table.getTableData();
    }
    
    @Override
    public boolean allowReuseCells(EvaluatedTableBean<? extends TableData> table) {
        return false;
    }
    

    @Override
    public boolean allowTableReload(EvaluatedTableBean<? extends TableData> table) {
        return true;
    }
    
    @Override
    public boolean isReadOnly(EvaluatedTableBean<? extends TableData> table) {
        return table.isEvaluateReadOnly();
    }
    
    @Override
    public Predicate<Column> getColumnPredicate(EvaluatedTableBean<? extends TableData> table) {
        // Returns null rather than a predicate when the table's only-visible-columns flag is off.
        // Otherwise it returns a DefaultColumnsPredicate built for this table.
        return table.isOnlyEvaluateVisibleColumns() ? new DefaultColumnsPredicate(table) : null;
    }
    
    @Override
    public String describe(EvaluatedTableBean<? extends TableData> table) {
        // With the visible-columns flag set, this yields "visible columns on all rows"; with it
        // unset, "all columns on all rows".
        return getColumnDescription(table) + " on " + getRowDescription(table);
    }
    
    public String getColumnDescription(EvaluatedTableBean<? extends TableData> table) {
        if(table.isOnlyEvaluateVisibleColumns()) {
            return "visible columns";
        }
        return "all columns";
    }
    
    public String getRowDescription(EvaluatedTableBean<? extends TableData> table) {
        return "all rows";
    }
    
}
