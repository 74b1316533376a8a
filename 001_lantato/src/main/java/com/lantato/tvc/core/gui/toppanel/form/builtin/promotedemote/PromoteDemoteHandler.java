/*
 * Supplies the value of the promote/demote form field. prepareEvaluation registers two access
 * selects on the current object before evaluation runs. populateCell then adds "demote" and/or
 * "promote" to a string cell for each access that evaluated true. The renderer reads these strings
 * back to decide which icons to draw.
 */
package com.lantato.tvc.core.gui.toppanel.form.builtin.promotedemote;

import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.select.StatementBuilder;
import com.lantato.tvc.core.db.table.evaluator.DataHandler;
import com.lantato.tvc.core.db.table.evaluator.EvaluatedData;
import com.lantato.tvc.core.db.table.evaluator.EvaluationInput;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.impl.StringCell;
import com.lantato.tvc.core.util.StringUtils;

public class PromoteDemoteHandler implements DataHandler {


    protected static final String PROMOTE = "promote";
    protected static final String DEMOTE = "demote";
    
    /**
     * Kept static so prepareEvaluation and populateCell use the same statements as lookup keys.
     */
    private static final Statement SEL_PROMOTE_ACCESS = new StatementBuilder().current().access(PROMOTE).toStatement();
    private static final Statement SEL_DEMOTE_ACCESS = new StatementBuilder().current().access(DEMOTE).toStatement();
    
    
    public Cell createCell(Column column, EvaluatedData data) {
        return new StringCell(column);
    }
    

    public void populateCell(Cell cell, EvaluatedData data) {

        // Demote is added before promote, and a cell can end up with zero, one or both values.
        if (StringUtils.isTrue(data.getObjectData().getSelectValue(SEL_DEMOTE_ACCESS))) {
            cell.addValue(DEMOTE);
        }
        
        if (StringUtils.isTrue(data.getObjectData().getSelectValue(SEL_PROMOTE_ACCESS))) {
            cell.addValue(PROMOTE);
        }
        
    }


    public void prepareEvaluation(Column column, EvaluationInput input) {
        input.addSelectBus(SEL_PROMOTE_ACCESS);
        input.addSelectBus(SEL_DEMOTE_ACCESS);
    }
}
