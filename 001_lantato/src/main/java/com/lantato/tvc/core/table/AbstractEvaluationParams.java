/*
 * Base for evaluation parameters that decide which table entries need evaluation and for which
 * columns. Subclasses supply the candidate entries and an optional column predicate. getTableData
 * narrows the candidates to entries flagged for evaluation, entries without a row, and visible
 * rows missing a cell in a checked column. isRequired is true when columns are not yet loaded or
 * any entry passes that filter, and postEvaluation does nothing by default.
 */
package com.lantato.tvc.core.table;

import com.lantato.tvc.commons.collections15.IteratorUtils;
import com.lantato.tvc.commons.collections15.Predicate;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.Row;
import com.lantato.tvc.core.util.IteratorUtils2;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractEvaluationParams implements EvaluationParams {

    private static final Logger logger = Logger.getLogger(AbstractEvaluationParams.class);
    
    /**
     * Returns the indices of the columns the predicate accepts, or null to mean every column: this
     * happens when columns are not loaded, there is no predicate, or all columns pass. With five
     * columns where only 1 and 3 are accepted it returns [1, 3]; if none pass it returns an empty
     * array, so no cell is checked.
     */
    protected int[] getColumns(EvaluatedTableBean<? extends TableData> table) {
        if (!table.isColumnsLoaded()) {
            return null;
        }
        
        Predicate<Column> pred = getColumnPredicate(table);
        if (pred == null) {
            return null;
        }
        
        List<Column> all = table.getColumnList();
        List<Integer> list = new ArrayList<Integer>(all.size());
        for (int i = 0; i < all.size(); i++) {
            Column c = all.get(i);
            if (pred.evaluate(c)) {
                list.add(i);
            }
        }
        
        if (list.size() == all.size()) {
            return null;
        } else {
            int[] indices = new int[list.size()];
            for (int i = 0; i < indices.length; i++) {
                indices[i] = list.get(i);
            }
            
            return indices;
        }
    }
    
    public abstract Iterator<? extends TableData> getAvailableTableData(EvaluatedTableBean<? extends TableData> table);
    
    public abstract Predicate<Column> getColumnPredicate(EvaluatedTableBean<? extends TableData> table);
    
    @Override
    public boolean isEvaluateColumn(EvaluatedTableBean<? extends TableData> table, Column column) {
        Predicate<Column> pred = getColumnPredicate(table);
        if (pred == null) {
            return true;
        } else {
            return pred.evaluate(column);
        }
    }
    
    @Override
    public boolean isRequired(EvaluatedTableBean<? extends TableData> table) {
        if (!table.isColumnsLoaded()) {
            if (logger.isDebugEnabled()) {
                logger.debug("Required evaluation: " + describe(table) + " [no columns]");
            }
            return true;
        } else {
            // getTableData filters lazily, so hasNext scans only until the first entry that needs
            // evaluation.
            if (getTableData(table).hasNext()) {
                if (logger.isDebugEnabled()) {
                    logger.debug("Required evaluation: " + describe(table) + " [has entries]");
                }
                return true;
            }
        }
        
        return false;
    }
    
    @Override
    public Iterator<? extends TableData> getTableData(final EvaluatedTableBean<? extends TableData> table) {
        Iterator<? extends TableData> itr = getAvailableTableData(table);
        // Returning early skips building the column indices when there are no candidates.
        if (!itr.hasNext()) {
            return IteratorUtils2.emptyIterator();
        }
        
        final int[] cols = getColumns(table);
        return IteratorUtils.filteredIterator(itr, new Predicate<TableData>() {
            @Override
            public boolean evaluate(TableData data) {
                // The checks run in order: a flagged entry or one without a row always passes, and
                // an invisible row is skipped even if cells are missing.
                if (data.isEvaluationRequired()) {
                    return true;
                }
                
                Row row = data.getRow();
                if (row == null) {
                    return true;
                }
                
                if (!data.isVisible()) {
                    return false;
                }
                
                if (cols == null) {
                    // A row with fewer cells than columns was built before a column existed.
                    if (table.isColumnsLoaded() && row.getCellCount() < table.getColumnList().size()) {
                        return true;
                    }
                    for (int i = 0; i < row.getCellCount(); i++) {
                        if (row.getCellAt(i) == null) {
                            return true;
                        }
                    }
                } else if (cols.length > 0) {
                    int count = row.getCellCount();
                    for (int i = 0; i < cols.length; i++) {
                        // Indices past the row's end count as missing cells, so with cols [1, 3]
                        // and a row of three cells, index 3 lets the entry pass.
                        if (cols[i] >= count || row.getCellAt(cols[i]) == null) {
                            return true;
                        }
                    }
                }
                
                // Rows whose checked cells are all present, and any visible row when cols is
                // empty, need no evaluation.
                return false;
            }
        });
    }
    
    @Override
    public void postEvaluation(EvaluatedTableBean<? extends TableData> table, int rowsEvaluated, Environment env) throws TVCException {}
}
