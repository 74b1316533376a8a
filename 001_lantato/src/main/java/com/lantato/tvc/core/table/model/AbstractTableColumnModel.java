/*
 * Base column model that gives every per-column property a fixed default, so a subclass only has
 * to implement getColumnCount and override what differs. By default a column has type 16, which
 * AbstractTableCell treats as a string column. A default column is not editable, not HTML, and has
 * no comparator, renderer or formats. It opens in a popup using the settings' default window size.
 * The class also holds the table name and locale, and keeps a listener list that subclasses notify
 * through the fire methods when columns are inserted or removed.
 */
package com.lantato.tvc.core.table.model;

import com.lantato.tvc.core.db.aef.settings.Settings;
import com.lantato.tvc.core.gui.table.RangeValue;
import com.lantato.tvc.core.gui.table.render.CellRenderer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public abstract class AbstractTableColumnModel implements TableColumnModel {

	private String tableName;
	private Locale locale;

	@Override
	public abstract int getColumnCount();

	@Override
	public boolean getWrapHeader(int columnIndex) {
		return true;
	}

	@Override
	public int getSortOrder(int columnIndex) {
		return -1;
	}

	@Override
	public int getSortMode(int columnIndex) {
		return 0;
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	@Override
	public Locale getLocale() {
		// With no locale set, English is returned, so getLocale never yields null;
		// AbstractTableCell uses it to parse dates and compare text.
		if (locale == null) {
			return Locale.ENGLISH;
		}
		else {
			return locale;
		}
	}
	
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	@Override
	public String getTableName() {
		return tableName;
	}

	@Override
	public int getFixedColumnCount() {
		return 0;
	}

	@Override
	public String getColumnName(int columnIndex) {
		// Default names are built from the index; for example, column 3 is named "Column 3".
		return "Column " + columnIndex;
	}

	@Override
	public boolean getNoWrap(int columnIndex) {
		return false;
	}

	@Override
	public String getColumnHref(int columnIndex) {
		return null;
	}

	@Override
	public String getColumnTargetLocation(int columnIndex) {
		return "popup";
	}

	@Override
	public int getColumnWindowWidth(int columnIndex) {
		return Settings.SETTING_WINDOWWIDTH_DEFAULT;
	}

	@Override
	public int getColumnWindowHeight(int columnIndex) {
		return Settings.SETTING_WINDOWHEIGHT_DEFAULT;
	}

	@Override
	public boolean getColumnPopupModal(int columnIndex) {
		return true;
	}

	@Override
	public int getColumnType(int columnIndex) {
		// Returning 16 makes AbstractTableCell treat the column as text. Edits are then stored
		// unparsed, and sorting uses the text comparators.
		return 16;
	}

	@Override
	public boolean isColumnEditable(int columnIndex) {
		return false;
	}

	@Override
	public boolean isColumnMultiline(int columnIndex) {
		return false;
	}

	@Override
	public boolean isColumnHTML(int columnIndex) {
		return false;
	}

	@Override
	public List<RangeValue> getColumnRangeValues(int columnIndex) {
		return Collections.<RangeValue>emptyList();
	}

	@Override
	public Comparator<Object> getColumnComparator(int columnIndex) {
		// Returning null makes AbstractTableCell.compareTo fall back to its own ordering rules.
		return null;
	}

	/**
	 * Guarded by this object's monitor, since add, remove and both fire methods are synchronized.
	 * Duplicates are kept, so a listener added twice is notified twice.
	 */
	private final List<TableColumnModelListener> listeners = new ArrayList<TableColumnModelListener>();

	@Override
	public synchronized void addTableColumnModelListener(
			TableColumnModelListener l) {
		// Null listeners are skipped, so the fire loops never call a null entry.
		if (l != null) {
			listeners.add(l);
		}
	}

	@Override
	public synchronized void removeTableColumnModelListener(
			TableColumnModelListener l) {
		listeners.remove(l);
	}

	@Override
	public CellRenderer getCellRenderer(int columnIndex) {
		return null;
	}

	@Override
	public String getDisplayFormat(int columnIndex) {
		return null;
	}

	@Override
	public String getFormat(int columnIndex) {
		return null;
	}

	@Override
	public String getGroupHeader(int columnIndex) {
		return null;
	}

	@Override
	public String getGroupHeaderBGColor(int columnIndex) {
		return null;
	}
	
	protected synchronized void fireTableColumnsInserted(int index, int count) {
		if (!listeners.isEmpty()) {
			// A single event object is created per fire and shared by all listeners; none is
			// created when no listener is registered.
			TableColumnModelEvent event = new TableColumnModelEvent(this);
			for (int i=0; i<listeners.size(); i++) {
				TableColumnModelListener l = listeners.get(i);
				l.tableColumnsInserted(event, index, count);
			}
		}
	}

	protected synchronized void fireTableColumnsRemoved(int index, int count) {
		if (!listeners.isEmpty()) {
			TableColumnModelEvent event = new TableColumnModelEvent(this);
			for (int i=0; i<listeners.size(); i++) {
				TableColumnModelListener l = listeners.get(i);
				l.tableColumnsRemoved(event, index, count);
			}
		}
	}
}
