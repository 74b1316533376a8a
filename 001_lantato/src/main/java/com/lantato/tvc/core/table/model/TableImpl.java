/*
 * Presents a TableColumnModel as a Table whose columns are held in a TableColumnImplList owned by
 * this instance. Changes to the column structure arrive through columnsInserted and
 * columnsRemoved, which pass the offset and count on to that list. copy builds a new instance over
 * the same model and seeds its column list from this one's. The evaluation, evaluator and clearing
 * hooks do nothing.
 */
package com.lantato.tvc.core.table.model;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.table.evaluator.Evaluator;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.TableClient;

import java.util.Iterator;
import java.util.List;

public class TableImpl implements Table {

	private final TableColumnModel model;

	private final TableColumnImplList columns;

	public TableImpl(TableColumnModel model) {
		if (model == null) {
			throw new NullPointerException();
		}

		this.model = model;

		this.columns = new TableColumnImplList(model, this);
	}

	public TableImpl(TableColumnModel model, TableImpl other) {
		if (model == null) {
			throw new NullPointerException();
		}

		this.model = model;
		// other must be non-null; its column list seeds the new list, which is bound to this table
		// rather than to other.
		this.columns = new TableColumnImplList(model, other.columns, this);
	}

	public void columnsInserted(int off, int count) {
		columns.insert(off, count);
	}

	public void columnsRemoved(int off, int count) {
		columns.remove(off, count);
	}

	@Override
	public String getName() {
		// Falls back to a fixed name when the model reports none, so getName and getDisplayName
		// never return null.
		String tableName = model.getTableName();
		if (tableName == null) {
			tableName = "table";
		}
		return tableName;
	}

	@Override
	public String getDisplayName() {
		return getName();
	}

	@Override
	public boolean isEnabled() {
		return true;
	}

	public int getColumnCount() {
		return columns.getSize();
	}

	@Override
	public List<Column> getColumns() {
		return columns.asList();
	}

	@Override
	public void clearColumns() {
	}

	@Override
	public Iterator<Column> iterator() {
		return getColumns().iterator();
	}

	TableColumnImpl[] columns() {
		return columns.getColumns();
	}

	@Override
	public void setEvaluator(Evaluator evaluator) {
	}

	@Override
	public Evaluator getEvaluator() {
		return null;
	}

	@Override
	public boolean evaluate(TableClient client, Environment env) throws TVCException {
		return false;
	}

	@Override
	public Table copy() throws TVCException {
		return new TableImpl(model, this);
	}

}
