package com.lantato.tvc.core.table;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.table.Column;

/**
 * An evaluated table is a table bean that is evaluated into table data
 * via a chain of evaluations (see {@link EvaluationChain}).
 * 
 * <ul>
 *    <li>evaluate() - This method will ensure that we have an updated table.</li> 
 *    <li>evaluateColumns() - This method will ensure that the given collection
 *                            of columns has an updated cell in each row</li>
 * </ul>
 *
 */
public interface EvaluatedTableBean<T extends TableData> extends TableBean<T>, EntryProcessable {
    
    /**
     * Checks whether this table has been evaluated into columns or not.
     * @return boolean
     */
    public boolean isColumnsLoaded();
    
    /**
     * Checks whether a column is currently in a state where it needs to be reevaluated.
     * @param col The column to investigate
     * @return <code>true</code> if <code>col</code>'s data is currently 
     *         affected by a column forced evaluation.
     */
    public boolean isEvaluationForcedFor(final Column col);
    
    /**
     * Checks whether we have any forcibly evaluated columns at the moment 
     * @return <code>true</code> if any column is currently affected by 
     * a column forced evaluation.
     */
    public boolean hasEvaluationForcedColumns();
    
    /**
     * Checks whether this bean will ensure that only the cell contents is going
     * to be changed at subsequent cell evaluation.
     * @see #evaluateColumns(Column[], Environment)
     * @return boolean
     */
    public boolean isEvaluateReadOnly();
    
    /**
     * Ensures that the given columns are evaluated so reloading is not required.
     * @param cols The columns to evaluate
     * @param forced Whether the evaluation of the columns is forced
     * @param env The environment 
     * @throws TVCException On evaluation error
     */
    public void evaluateColumns(final Column[] cols, boolean forced, final Environment env) throws TVCException;
    
    /**
     * Ensures that the given columns are evaluated so reloading is not required.
     * @param cols The columns to evaluate
     * @param env The environment 
     * @throws TVCException On evaluation error
     */
    public void evaluateColumns(final Column[] cols, final Environment env) throws TVCException;

    /**
     * Checks if this table is in need of evaluation.
     * @return boolean
     */
    public boolean isEvaluationRequired();
    
    /**
     * Ensures that this table is evaluated.
     * @param env The environment
     * @throws TVCException On evaluation error
     */
    public void evaluate(final Environment env) throws TVCException;

    /**
     * The chain of parameters run by evaluate(Environment).
     */
    public EvaluationChain getEvaluationChain();

    /**
     * Creates a table client that can evaluate this table and also be used to
     * retrieve the result and post-process it.
     * @param p The parameters
     * @param first The first table client
     * @return {@link EvaluatedTableClient}
     */
    public EvaluatedTableClient createTableClient(EvaluationParams p, boolean first);

    
}
