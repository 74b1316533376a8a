/*
 * Table cell handler that delegates to the shared DocumentActions instance: prepareEvaluation
 * passes it the column and evaluation input, and populateImpl lets it fill the cell from the
 * evaluated data.
 */
package com.lantato.tvc.core.db.table.evaluator.datahandler;

import com.lantato.tvc.core.db.table.evaluator.EvaluatedData;
import com.lantato.tvc.core.db.table.evaluator.EvaluationInput;
import com.lantato.tvc.core.db.table.evaluator.HtmlHandler;
import com.lantato.tvc.core.db.table.evaluator.datahandler.actions.Actions;
import com.lantato.tvc.core.db.table.evaluator.datahandler.actions.DocumentActions;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.html.io.HtmlBuffer;

public class DocumentActionsHandler extends HtmlHandler {

    @Override
    protected void populateImpl(Cell cell, HtmlBuffer buf, EvaluatedData data) {
        Actions a = DocumentActions.getInstance();
        // Cells whose data the actions decline are left unchanged.
        if(a.willPopulate(data)){
            a.populate(cell, data);
        }
    }

	@Override
	public void prepareEvaluation(Column column, EvaluationInput input) {
        DocumentActions.getInstance().prepare(column, input);
	}

}
