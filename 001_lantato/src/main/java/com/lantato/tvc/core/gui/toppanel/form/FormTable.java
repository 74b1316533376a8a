package com.lantato.tvc.core.gui.toppanel.form;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.table.evaluator.Evaluator;
import com.lantato.tvc.core.db.table.evaluator.EvaluatorFactory;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.TableClient;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * A table having as much columns as fields in a form and one row containing the
 * object's data.
 */
class FormTable implements Table {

	private final List<Column> columns;

	/**
	 * default evaluator
	 */
	private final Evaluator evaluator = EvaluatorFactory.getDefaultEvaluator();

	/**
	 * The given list is kept, not copied, so later changes by the caller show in getColumns.
	 */
	public FormTable(List<Column> columns) {
		this.columns = columns;
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.gui.table.Table#clearColumns()
	 */
	public void clearColumns() {
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.gui.table.Table#copy()
	 */
	public Table copy() throws TVCException {
		// Returns itself rather than a copy, so changes through the copy affect this table.
		return this;
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.gui.table.Table#evaluate(com.lantato.tvc.core.gui.table.TableClient, com.lantato.tvc.core.db.aef.env.Environment)
	 */
	public boolean evaluate(TableClient client, Environment env) throws TVCException {
		return evaluator.evaluate(this, client, env);
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.gui.table.Table#getColumns()
	 */
	public List<Column> getColumns() {
		return Collections.unmodifiableList(columns);
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.gui.table.Table#getDisplayName()
	 */
	public String getDisplayName() {
		return getName();
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.gui.table.Table#getEvaluator()
	 */
	public Evaluator getEvaluator() {
		return evaluator;
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.gui.table.Table#getName()
	 */
	public String getName() {
		// The name is fixed to the class name, so all form tables share one name.
		return getClass().getName();
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.gui.table.Table#isEnabled()
	 */
	public boolean isEnabled() {
		return true;
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.gui.table.Table#iterator()
	 */
	public Iterator<Column> iterator() {
		return getColumns().iterator();
	}

	/* (non-Javadoc)
	 * @see com.lantato.tvc.core.gui.table.Table#setEvaluator(com.lantato.tvc.core.db.table.evaluator.Evaluator)
	 */
	public void setEvaluator(Evaluator evaluator) {
	}
}
