/*
 * Handles person fields. prepareEvaluation registers the column expression as a select on either
 * the business object or the relationship. populateCell turns the selected user name into a
 * PersonCell value that carries the person's object id and, when the system property is on, the
 * full name in place of the user name. updateCellValue writes a new user name back through the
 * same expression; the new value may be a user name or a person object id, and an id is resolved
 * to its name before the write.
 */
package com.lantato.tvc.core.gui.toppanel.form.builtin;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.types.Person;
import com.lantato.tvc.core.db.model.PersonInfo;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.table.evaluator.DataHandler;
import com.lantato.tvc.core.db.table.evaluator.EvaluatedData;
import com.lantato.tvc.core.db.table.evaluator.EvaluationInput;
import com.lantato.tvc.core.db.table.evaluator.Updater;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.TableClient;
import com.lantato.tvc.core.gui.table.impl.PersonCell;
import com.lantato.tvc.core.gui.table.impl.StringCell;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

/**
 * Handler for person fields, which can show the full name of the person
 * instead of the user name
 */
public class UserNameHandler implements DataHandler, Updater {

  private static final Logger logger = Logger
      .getLogger(UserNameHandler.class);

  /**
   * Read once when the class loads; it defaults to true, so full names are shown unless the
   * property turns them off.
   */
  private static final boolean SHOW_FULL_USERNAME = TVCSystem
      .getInstance().getBooleanProperty(
          "tvc.core.gui.toppanel.form.field.showFullUsername", true);

  @Override
  public Cell createCell(Column column, EvaluatedData data) {
    return new PersonCell(column, this);
  }

  @Override
  public void populateCell(Cell cell, EvaluatedData data) {
    String expression = cell.getColumn().getExpression();
    String userName = data.getObjectData().getSelectValue(expression);
    // A blank selection still adds one empty value so the cell has something to render.
    if (StringUtils.isBlank(userName)) {
      cell.addValue(null, null, null, null);
    } else {
      try {
        String personId = null;
        // A user name with no matching person is shown as it is, with a null person id.
        if (PersonInfo.exists(userName)) {
          personId = Person.getInstance(userName).getObjectId();

          if (SHOW_FULL_USERNAME) {
            userName = PersonInfo.getInstance(userName).getFullname();
          }
        }
        cell.addValue(userName, null, personId, null);
      } catch (TVCException e) {
        logger.error(e, e);
      }
    }

    cell.setEditable(cell.getColumn().hasEditAccess());

  }

  @Override
  public void prepareEvaluation(Column column, EvaluationInput input) {
    String expr = column.getExpression();
    if (StringUtils.isOnlyWhitespaceOrEmpty(expr)) {
      return;
    }
    // The expression is selected on the business object or on the relationship, matching where the
    // column reads its data.
    if (column.usesBusinessObject()) {
      input.addSelectBus(expr);
    } else {
      input.addSelectRel(expr);
    }
  }


  @Override
  public boolean updateCellValue(TableClient.Entry entry,
      CellValue cellValue, String newValue, Environment env)
      throws TVCException {
    StringCell cell = (StringCell) cellValue.getCell();
    if (cell.isEditable() == false)
    {
      return false;
    }

    String expression = cellValue.getCell().getColumn().getExpression();
    String objectId = cellValue.getCell().getRow().getObjectId();
    // A known user name or a blank value is written directly, and blank clears the field; any
    // other value is taken as an object id and its name is selected first.
    if (PersonInfo.exists(newValue) || StringUtils.isBlank(newValue)) {
      BusinessObjectUtils.modify(objectId, expression, newValue);
    } else {
      // the new value is an object id, look up the person's name
      String userName = BusinessObjectUtils.select(newValue,
          Statement.NAME);
      BusinessObjectUtils.modify(objectId, expression, userName);
    }

    return true;
  }

}
