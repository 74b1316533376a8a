package com.lantato.tvc.core.table;

import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.TableClient;

/**
 * An table client that is post processed once the table has been evaluated
 * and used to indicate whether this table has columns that needs evaluation.
 *
 */
public interface EvaluatedTableClient extends TableClient {
    
    /**
     * Called after a table has been evaluated with this client,
     * gives the client a chance to fill in evaluated data in
     * the table data.
     */
    public void postProcess();
    
    /**
     * Gets if the associated table needs to be evaluated.
     * @return <code>true</code> if table needs to be evaluated,
     * <code>false</code> otherwise.
     */
    public boolean isRequired();
    
    /**
     * 
     * @return Array of columns that was evaluated by this client.
     */
    public Column[] getEvaluatedColumns();

}
