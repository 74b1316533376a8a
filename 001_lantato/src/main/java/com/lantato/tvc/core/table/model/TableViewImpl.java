/*
 * Wraps a single TableImpl built over a TableColumnModel as a View with one table and no filters.
 * The only table name offered, and the active one, is that table's own name, and getActiveTable
 * returns the same instance whatever the environment. Switching tables or filters throws
 * UnsupportedOperationException. Listener registration and the factory and expander setters do
 * nothing, and most other getters return null. The second constructor seeds its table's columns
 * from another view's table.
 */
package com.lantato.tvc.core.table.model;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.filter.Filters;
import com.lantato.tvc.core.gui.table.Table;
import com.lantato.tvc.core.gui.table.TableFactory;
import com.lantato.tvc.core.gui.view.View;
import com.lantato.tvc.core.gui.view.ViewListener;
import com.lantato.tvc.core.structure.Expander;
import com.lantato.tvc.core.util.StringUtils;

import java.util.Locale;

public class TableViewImpl implements View {

	private final TableImpl tableImpl;

	public TableViewImpl(TableColumnModel model) {
		if (model == null) {
			throw new NullPointerException();
		}

		tableImpl = new TableImpl(model);
	}

	/**
	 * other must be non-null; only its table's column list is reused.
	 */
	public TableViewImpl(TableColumnModel model, TableViewImpl other) {
		if (model == null) {
			throw new NullPointerException();
		}

		tableImpl = new TableImpl(model, other.tableImpl);
	}

	@Override
	public String getName() {
		// The view has no name, so getDisplayName returns null for every locale.
		return null;
	}

	@Override
	public String getDisplayName(Locale forLocale) {
		return getName();
	}

	@Override
	public Filters getFilters() {
		return null;
	}

	@Override
	public Filters getAvailableFilters() {
		return null;
	}

	@Override
	public String[] getAvailableTableNames() throws TVCException {
		// The single entry is the table's name, which falls back to a default when the model gives
		// none.
		return new String[] { tableImpl.getName() };
	}

	@Override
	public void changeTable(String tableName) throws TVCException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getActiveTableName() {
		return tableImpl.getName();
	}

	@Override
	public Table getActiveTable(Environment env) throws TVCException {
		return tableImpl;
	}

	public TableImpl table() {
		return tableImpl;
	}

	@Override
	public String[] getActiveFilterNames() {
		return StringUtils.EMPTY_STRING_ARRAY;
	}

	@Override
	public void changeFilters(String[] activeFilterNames) throws TVCException {
		throw new UnsupportedOperationException();
	}

	@Override
	public String[] getAvailableFilterNames() throws TVCException {
		return StringUtils.EMPTY_STRING_ARRAY;
	}

	@Override
	public String getContextMenuName() {
		return null;
	}

	@Override
	public String getToolBarName() {
		return null;
	}

	@Override
	public void addViewListener(ViewListener listener) {
	}

	@Override
	public void removeViewListener(ViewListener listener) {
	}

	@Override
	public View copy() throws TVCException {
		// Unlike the copying constructor, copy yields null rather than a new view.
		return null;
	}

	@Override
	public String getRoleName() {
		return null;
	}

	@Override
	public TableFactory getTableFactory() {
		return null;
	}

	@Override
	public void setTableFactory(TableFactory tableFactory) {
	}

	@Override
	public Expander getExpander() {
		return null;
	}

	@Override
	public void setExpander(Expander expander) {
	}

	@Override
	public String getDisplayMode() {
		return null;
	}
}
