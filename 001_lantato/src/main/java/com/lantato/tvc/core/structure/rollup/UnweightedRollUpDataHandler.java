/*
 * Data handler for roll-up columns: it selects the column expression on either the business object
 * or the relationship, builds a RollUpCell for the entry's node using the column's Roll-Up
 * Multiply setting, and fills the cell by parsing the selected text as a decimal. A cell becomes
 * editable only after a value was parsed, and only for leaf nodes in columns with edit access. It
 * also needs the selected modify access to read as true, taken from the object itself or, for a
 * relationship column, from the relationship's from-object.
 */
package com.lantato.tvc.core.structure.rollup;

import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.table.evaluator.DefaultUpdater;
import com.lantato.tvc.core.db.table.evaluator.EvaluatedData;
import com.lantato.tvc.core.db.table.evaluator.EvaluationInput;
import com.lantato.tvc.core.db.table.evaluator.SelectedData;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.structure.StructureBeanNode;
import com.lantato.tvc.core.util.StringUtils;

import java.math.BigDecimal;

public class UnweightedRollUpDataHandler implements RollUpDataHandler {
    
    private static final String ROLL_UP_MULTIPLY = "Roll-Up Multiply";
    
    /**
     * Method that retrieves the 'Roll-Up Multiply' setting from
     * the specified column. This setting is used to decide if
     * the roll-up should be done by adding up the sub-results or
     * multiplying them.
     * 
     * @param column The column to get the setting from
     * @return <code>true</code> if roll-up should be multiplied
     */
    public static boolean isRollUpMultiply(Column column) {
        return column.getSettings().getSetting(ROLL_UP_MULTIPLY, false);
    }
    
    @Override
    public void prepareEvaluation(Column column, EvaluationInput input) {
        // The select must go to the same side that setValue later reads, chosen by the same
        // usesBusinessObject test.
        String expression = column.getExpression();
        if (column.usesBusinessObject()) {
            input.addSelectBus(expression);
        } else {
            input.addSelectRel(expression);
        }
    }
    
    @Override
    public Cell createCell(Column column, EvaluatedData data) {
        return new RollUpCell(column, DefaultUpdater.getInstance(), (StructureBeanNode) data.getEntry(), isRollUpMultiply(column));
    }
    
    @Override
    public void populateCell(Cell target, EvaluatedData data) {
        RollUpCell cell = (RollUpCell) target;
        
        // With no value the cell keeps what it had, initially ZERO, and its editable state is left
        // unchanged.
        if (setValue(cell, data)) {
            setEditable(cell, data);
        }
    }
    
    protected boolean setValue(RollUpCell cell, EvaluatedData data) {
        Column column = cell.getColumn();
        
        SelectedData values;
        if (column.usesBusinessObject()) {
            values = data.getObjectData();
        } else {
            values = data.getRelationshipData();
        }
        if (values != null) {
            String value = values.getSelectValue(column.getExpression());
            if (!StringUtils.isOnlyWhitespaceOrEmpty(value)) {
                // Surrounding blanks are trimmed and a comma is taken as the decimal separator, so
                // " 3,5 " becomes 3.5; text that still is not a number makes the BigDecimal
                // constructor throw NumberFormatException.
                cell.set(new BigDecimal(value.trim().replace(',', '.')));
                return true;
            }
        }
        
        return false;
    }
    
    protected void setEditable(RollUpCell cell, EvaluatedData data) {
        Column column = cell.getColumn();
        
        if (column.hasEditAccess() && cell.isLeaf()) {
            if (column.usesBusinessObject()) {
                // Reached only after setValue found a value; for a business-object column that
                // value came from getObjectData, so it is non-null here.
                cell.setEditable(StringUtils.isTrue(data.getObjectData().getSelectValue(Statement.MODIFY_ACCESS, true), false));
            } else {
                cell.setEditable(hasFromAccess(data));
            }
        }
    }
    
    /**
     * Looks up the relationship's from-object id, then that object's selected data; any missing
     * step yields false.
     */
    private boolean hasFromAccess(EvaluatedData data) {
        SelectedData rel = data.getRelationshipData();
        if (rel != null) {
            String fromOid = rel.getSelectValue(Statement.FROM_ID);
            if (fromOid != null) {
                SelectedData from = data.getObjectData(fromOid);
                if (from != null) {
                    return StringUtils.isTrue(from.getSelectValue(Statement.MODIFY_ACCESS, true), false);
                }
            }
        }
        
        return false;
    }
}
