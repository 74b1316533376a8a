package com.lantato.tvc.core.table;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.table.Column;

import java.util.Iterator;

/**
 * Parameters used when evaluating
 *
 */
public interface EvaluationParams {

    /**
     * @param table The table
     * @return <code>true</code> if we have to run this part of the chain
     */
    public boolean isRequired(EvaluatedTableBean<? extends TableData> table);
    
    /**
     * The table data this step should work on.
     */
    public Iterator<? extends TableData> getTableData(EvaluatedTableBean<? extends TableData> table);

    /**
     * @param table The table
     * @param col The column
     * @return <code>true</code> if column should be evaluated, <code>false</code>
     * if it should be skipped. 
     */
    public boolean isEvaluateColumn(final EvaluatedTableBean<? extends TableData> table, Column col);
    
    /**
     * When true, this step should change only cell contents.
     */
    public boolean isReadOnly(final EvaluatedTableBean<? extends TableData> table);
    
    /**
     * Checks if this chain part is allowed to reuse cells when running. 
     * @param table The table
     * @return <code>true</code> if reusing cells are allowed.
     */
    public boolean allowReuseCells(final EvaluatedTableBean<? extends TableData> table);

    /**
     * Checks if this chain part is allowed to reload the table when running. 
     * @param table The table
     * @return <code>true</code> if reloading the table is allowed.
     */
    public boolean allowTableReload(final EvaluatedTableBean<? extends TableData> table);
    
    /**
     * Short readable description used in log messages.
     */
    public String describe(EvaluatedTableBean<? extends TableData> table);
    
    /**
     * 
     * @param table The table
     * @param rowCount The number of rows in the table after evaluation
     * @param env The environment
     * @throws TVCException 
     */
    public void postEvaluation(EvaluatedTableBean<? extends TableData> table, int rowCount, Environment env) throws TVCException;
}
