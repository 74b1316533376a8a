/*
 * Writes an edited cell value back to the database. updateCellValue takes the object and
 * relationship ids from the cell value and falls back to the row for either one that is null. If
 * the column names an update program, the edit goes through JPOUtils. Otherwise getExpression
 * derives a select expression and the business object or relationship is modified directly, inside
 * a privileged transaction action when the column's Update Privileged setting is true.
 * getExpression is protected so a subclass can change how the expression is built.
 */
package com.lantato.tvc.core.db.table.evaluator;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.RelationshipUtils;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.jpo.JPOName;
import com.lantato.tvc.core.db.jpo.JPOUtils;
import com.lantato.tvc.core.db.transaction.TxExecAction;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.Row;
import com.lantato.tvc.core.gui.table.TableClient;
import com.lantato.tvc.core.gui.table.impl.LocalAttributeCell;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

public class DefaultUpdater implements Updater {

	private static final Logger logger = Logger.getLogger(DefaultUpdater.class);
	
	private static final String SETTING_UPDATE_PRIVILEGED   = "Update Privileged";
	
	public static final Updater INSTANCE = new DefaultUpdater();
	
	public static Updater getInstance() {
		return INSTANCE;
	}

	protected DefaultUpdater() {
		// Enforce subclass or create singleton!
	}

	public boolean updateCellValue(TableClient.Entry entry, CellValue cellValue, String newValue, Environment env) throws TVCException {
		Row row = cellValue.getCell().getRow();
		Column column = cellValue.getCell().getColumn();
		String oldValue = cellValue.getValue();
		String objectId = cellValue.getObjectId();
		if (objectId==null) objectId = row.getObjectId();
		String relationshipId = cellValue.getRelationshipId();
		if (relationshipId==null) relationshipId = row.getRelationshipId();
		String updateProgram = column.getSettings().getUpdateProgram();
		// An update program takes precedence over expression-based editing, and it requires an
		// update function or a TVCException is thrown.
		if (updateProgram != null) {
			String updateFunction = column.getSettings().getUpdateFunction();
			if (updateFunction==null) {
				throw new TVCException("No Update Function specified for column");
			}
			JPOName jpo = new JPOName(updateProgram, updateFunction);
			if (logger.isDebugEnabled()) {
				logger.debug(String.format("Editing cell [jpo=%s, oldValue=%s, newValue=%s]", jpo, oldValue, newValue));
			}
			Boolean success = JPOUtils.updateValue(jpo, cellValue.getCell().getColumn(), relationshipId, objectId, newValue, oldValue, env);
			// A null or false program result is reported by returning false rather than by
			// throwing; the expression path returns true unless an exception propagates.
			if (success==null || success==false) {
				if (logger.isInfoEnabled()) {
					logger.info(String.format("Failed to edit cell, JPO returned error code [jpo=%s, oldValue=%s, newValue=%s]", jpo, oldValue, newValue));
				}
				return false;
			}
		} else {
			String expression = getExpression(entry, cellValue, env);
			if (StringUtils.isOnlyWhitespaceOrEmpty(expression)) {
				throw new TVCException("No expression when editing column");
			}
			
			if (column.getSettings().getSetting(SETTING_UPDATE_PRIVILEGED, false)) {
				// The values are copied into final locals so that the anonymous TxExecAction can
				// capture them.
				final boolean fUsesBusinessObject = column.usesBusinessObject();
				final String fObjectId = objectId;
				final String fRelationshipId = relationshipId;
				final String fExpression = expression;
				final String fNewValue = newValue;
				TxManager.getLocalTxContext().doPrivileged(new TxExecAction(){
					@Override
					public void exec() throws Exception {
						DefaultUpdater.this.update(fUsesBusinessObject, fObjectId,
								fRelationshipId, fExpression, fNewValue);
					}
				});
			} else {
				update(column.usesBusinessObject(), objectId, relationshipId, expression, newValue);
			}
		}
		return true;
	}
	protected String getExpression(TableClient.Entry entry, CellValue cellValue, Environment env) {
		Cell cell = cellValue.getCell();
		// For a local attribute cell the expression is built from the attribute name; for example,
		// an attribute named Weight gives attribute[Weight].
		if (cell instanceof LocalAttributeCell) {
			return String.format("attribute[%s]", ((LocalAttributeCell)cell).getAttribute().getName());	
		} else {
			return cell.getColumn().getExpression();
		}
	}

	private void update(boolean object, String objectId, String relationshipId,
			String expression, String newValue) throws TVCException {
		// The column's usesBusinessObject choice decides the target, and the matching id must be
		// non-null or TVCException is thrown.
		if (object) {
			if (objectId == null) {
				throw new TVCException("No object ID on row when editing cell");
			}
			if (logger.isDebugEnabled()) {
				logger.debug(String.format("Editing cell [objectId=%s, expression=%s, newValue=%s]", objectId, expression, newValue));
			}
			BusinessObjectUtils.modify(objectId, expression, newValue);
		} else {
			if (relationshipId == null) {
				throw new TVCException("No relationship ID on row when editing cell");
			}
			if (logger.isDebugEnabled()) {
				logger.debug(String.format("Editing cell [relationshipId=%s, expression=%s, newValue=%s]", relationshipId, expression, newValue));
			}
			RelationshipUtils.modify(relationshipId, expression, newValue);
		}
	}
}
