/*
 * Gives every Actions method an empty default, so a subclass overrides only the steps it needs; a
 * subclass that keeps this willPopulate returns false for every object.
 */
package com.lantato.tvc.core.db.table.evaluator.datahandler.actions;

import com.lantato.tvc.core.db.table.evaluator.EvaluatedData;
import com.lantato.tvc.core.db.table.evaluator.EvaluationInput;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;

public abstract class AbstractActions implements Actions {

    @Override
    public void prepare(Column column, EvaluationInput input) {
    }

    @Override
    public boolean willPopulate(EvaluatedData data) {
        return false;
    }

    @Override
    public void populate(Cell cell, EvaluatedData data) {
    }

}
