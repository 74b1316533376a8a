/*
 * Defines the three-step contract for a column's action handler: prepare registers what the
 * evaluation must select, willPopulate decides per object, and populate writes into that object's
 * cell.
 */
package com.lantato.tvc.core.db.table.evaluator.datahandler.actions;

import com.lantato.tvc.core.db.table.evaluator.EvaluatedData;
import com.lantato.tvc.core.db.table.evaluator.EvaluationInput;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;

public interface Actions {
    
    /**
     * Shared handler that does nothing and answers false from willPopulate, so it declines every
     * object.
     */
    public static final Actions EMPTY_ACTIONS = new Actions() {

        @Override
        public void populate(Cell cell, EvaluatedData data) {
        }

        @Override
        public void prepare(Column column, EvaluationInput input) {
        }

        @Override
        public boolean willPopulate(EvaluatedData data) {
            return false;
        }
        
    };
    
    public void prepare(Column column, EvaluationInput input);
    
    public boolean willPopulate(EvaluatedData data);
    
    public void populate(Cell cell, EvaluatedData data);

}
