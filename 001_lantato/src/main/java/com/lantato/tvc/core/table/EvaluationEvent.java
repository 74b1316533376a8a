package com.lantato.tvc.core.table;

import com.lantato.tvc.core.gui.table.Column;

/**
 * Describes one moment of a chain run. params is null for the events before and after the whole
 * run, and columns is null everywhere except after a params step and at the end.
 */
public class EvaluationEvent {
    
    private final EvaluationChain chain;
    private final EvaluationParams params;
    private final Column[] columns;
    private final boolean canceled;
    
    public EvaluationEvent(EvaluationChain chain, EvaluationParams params, Column[] columns, boolean canceled) {
        this.chain = chain;
        this.params = params;
        this.columns = columns;
        this.canceled = canceled;
    }

    /**
     * @return Returns the chain.
     */
    public EvaluationChain getChain() {
        return chain;
    }
    
    /**
     * @return Returns the params.
     */
    public EvaluationParams getParams() {
        return params;
    }
    
    /**
     * @return Returns the columns.
     */
    public Column[] getColumns() {
        // The array is returned as given, not copied.
        return columns;
    }
    
    /**
     * @return <code>true</code> if this evaluation was canceled.
     */
    public boolean isCanceled() {
        return canceled;
    }

}
