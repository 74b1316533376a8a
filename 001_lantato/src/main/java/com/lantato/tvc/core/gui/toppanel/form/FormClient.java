/*
 * Serves as both the table client and its only entry when a form's fields are evaluated as one
 * table row. The constructor collects the columns of fields that still need evaluation and stores
 * the form's object id under "id" in the map. setRow then copies each evaluated cell back into its
 * field. Most selection, highlighting and transaction hooks return fixed values or do nothing.
 */
package com.lantato.tvc.core.gui.toppanel.form;

import com.lantato.tvc.core.db.table.evaluator.AbortEvaluationException;
import com.lantato.tvc.core.db.table.evaluator.EntryProcessor;
import com.lantato.tvc.core.db.table.evaluator.Transaction;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.Row;
import com.lantato.tvc.core.gui.table.TableClient;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class FormClient extends HashMap<Object, Object> implements TableClient, TableClient.Entry {

	private static final Logger logger = Logger.getLogger(FormClient.class);

	private static final long serialVersionUID = 1L;

	private final List<Column> columns;

	private final List<TableClient.Entry> entry;

	private final TopPanelForm form;

	private Row row;

	public FormClient(TopPanelForm form) {
		this.form = form;
		columns = new ArrayList<Column>();
		for (Section section : form.getSections()) {
			for (Field field : section.getFields()) {
				// Fields that already have a cell and are not flagged are left out, so
				// isEvaluateColumn only accepts columns that were never evaluated or are marked
				// stale.
				if (field.isEvaluationRequired()) {
					columns.add(field.getColumn());
				}
			}
		}
		// The entry list holds only this object, so the form's object is evaluated as a single
		// row.
		entry = new ArrayList<TableClient.Entry>(1);
		entry.add(this);
		put("id", form.getObjectId());
	}

	public boolean allowReuseCells() {
		return false;
	}

	public boolean allowTableReload() {
		return false;
	}

	public List<TableClient.Entry> getEntryList() {
		return entry;
	}

	public EntryProcessor[] getEntryProcessors() {
		return null;
	}

	public String getObjectId() {
		return form.getObjectId();
	}

	public String getRelationshipId() {
		return null;
	}

	public Row getRow() {
		return row;
	}

	public Transaction getTransaction() {
		return null;
	}

	public boolean isEvaluateColumn(Column column) {
		return columns.contains(column);
	}

	public boolean isHighlighted() {
		return false;
	}

	public boolean isNavigable() {
		return false;
	}

	public boolean isReadOnly() {
		return false;
	}

	public boolean isSelectable() {
		return false;
	}

	public boolean isSelected() {
		return false;
	}

	public boolean isTransactionAware() {
		return false;
	}

	public boolean isVisible() {
		return true;
	}

	public void setColumns(List<Column> columns) throws AbortEvaluationException {
	}

	public void setHighlighted(boolean highlighted) {
	}

	public void setNavigable(boolean navigable) {
	}

	public void setRow(Row row) throws AbortEvaluationException {
		this.row = row;

		// Assign each evaluated cell to the field of its column.
		for (Section section : form.getSections()) {
			for (Field field : section.getFields()) {
				Column column = field.getColumn();
				Cell cell = row.getCell(column);
				// A field whose column has no cell in the row keeps its previous value and
				// evaluation flag.
				if (cell != null) {
					field.setValue(cell);
					// Clearing the flag, together with the non-null cell, makes
					// isEvaluationRequired false, so a later FormClient for this form leaves this
					// column out.
					field.setEvaluationRequired(false);

					// The guard avoids building a message for every cell value when debug logging
					// is off.
					if (logger.isDebugEnabled()) {
						for (int i = 0; i < cell.getValueCount(); i++) {
							CellValue value = cell.getValueAt(i);
							logger.debug(field.getFieldId() + "@" + i + " = " + value.getValue());
						}
					}
				}
			}
		}
	}

	public void setSelectable(boolean selectable) {
	}

	public void setSelected(boolean selected) {
	}

	public void setStale(TableClient.Entry entry) {
	}

	public void setTransaction(Transaction transaction) {
	}

	public void setVisible(boolean visible) {
	}
}
