/*
 * Lists the values of several select expressions in one string cell. The column expression holds
 * one select per line. prepareEvaluation registers each trimmed line on either the business-object
 * side or the relationship side. populateCell splits the expression the same way, picks the
 * matching selected data and appends every value of each expression, in line order.
 */
package com.lantato.tvc.reportgenerator.datahandler;

import com.lantato.tvc.core.db.table.evaluator.DataHandler;
import com.lantato.tvc.core.db.table.evaluator.EvaluatedData;
import com.lantato.tvc.core.db.table.evaluator.EvaluationInput;
import com.lantato.tvc.core.db.table.evaluator.SelectedData;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.impl.StringCell;
import com.lantato.tvc.core.util.StringUtils;

import java.util.Iterator;

public class MultiSelectHandler
implements DataHandler {

  public void prepareEvaluation(Column column, EvaluationInput input) {
    String expression = column.getExpression();
    
    // A blank expression registers nothing, and populateCell then adds nothing, so the cell stays
    // empty.
    if (!StringUtils.isOnlyWhitespaceOrEmpty(expression)) {
      String[] sa = StringUtils.split(expression, "\n");
      for (String element : sa) {
        // This choice must match the one in populateCell, so that values are read from the same
        // side they were selected on.
        if (column.usesBusinessObject()) {
          input.addSelectBus(element.trim());
        }
        else {
          input.addSelectRel(element.trim());
        }
      }
    }
  }

  public Cell createCell(Column column, EvaluatedData ed) {
    return new StringCell(column);
  }

  public void populateCell(Cell cell, EvaluatedData ed) {
    String expression = cell.getColumn().getExpression();
    
    if (!StringUtils.isOnlyWhitespaceOrEmpty(expression)) {
      String[] sa = StringUtils.split(expression, "\n");
      SelectedData sd = cell.getColumn().usesBusinessObject() ? 
                        ed.getObjectData() :
                        ed.getRelationshipData();
      
      for (String element : sa) {
        // An expression may return several values; all of them are added, one cell value each.
        Iterator<String> ai = sd.getSelectValues(element.trim());
        while (ai.hasNext()) {
          cell.addValue(ai.next());
        }
      }
    }
  }

}
