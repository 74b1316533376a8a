/*
 * Represents one row of a model-backed table as a map of extra data plus an array of cells, one
 * per column of the owning TableBeanWithModel. Cells hold no values themselves: each TableCell
 * reads, writes and checks editability through the table's model, using the row's current rowIndex
 * and its column's index. Whoever owns the rows must therefore keep rowIndex in step as rows are
 * inserted or removed, and updateCellCount has to be called after the column list changes. The
 * identity getters return null, their setters throw, and equality is by reference.
 */
package com.lantato.tvc.core.table.model;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.AccessMask;
import com.lantato.tvc.core.db.table.evaluator.AbortEvaluationException;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.Row;
import com.lantato.tvc.core.table.TableBeanProxy;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.core.table.TableDataVisitor;
import com.lantato.tvc.core.util.CompareUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TableRowImpl extends HashMap<Object, Object> implements TableData, Row {

	private final static Cell[] EMPTY = new Cell[0];
	private final static long serialVersionUID = 1L;

	private final TableBeanWithModel table;
	private int rowIndex;
	private boolean visible = true;
	private boolean highlighted = false;
	private boolean selected = false;
	private boolean selectable = true;
	/**
	 * Fixed at construction, passed on unchanged by the copy constructor, and the source of
	 * hashCode.
	 */
	private final long id;

	/**
	 * Shared with rows made by the copy constructor; the TableCell objects inside belong to the
	 * row that created them and read that row's rowIndex. updateCellCount swaps in a new array
	 * instead of editing this one.
	 */
	private Cell[] cells;

	public TableRowImpl(TableBeanWithModel table, int index, long id) {
		if (table == null) {
			throw new NullPointerException();
		}

		this.table = table;

		this.rowIndex = index;
		this.cells = EMPTY;
		this.id = id;

		updateCellCount();
	}

	/**
	 * Copies flags, index and id, and takes over the source's cell array as it is, without
	 * resizing it against the new table's columns.
	 */
	public TableRowImpl(TableBeanWithModel table, TableRowImpl copy) {
		this.table = table;

		this.rowIndex = copy.rowIndex;
		this.visible = copy.visible;
		this.highlighted = copy.highlighted;
		this.selected = copy.selected;
		this.selectable = copy.selectable;
		this.id = copy.id;

		this.cells = copy.cells;
	}

	// Serialized as a plain map with the id entries resolved
	private Object writeReplace() {
		// Only the map entries are written, not flags, index or cells; both id keys take the
		// values of getObjectId and getRelationshipId, which are null here.
		HashMap<Object, Object> map = new HashMap<Object, Object>(this);
		map.put("id", getObjectId());
		map.put("id[connection]", getRelationshipId());
		return map;
	}

	/**
	 * Resizes the cell array to the table's column count, keeping existing cells at their
	 * positions. Example: 3 cells and 5 columns keep cells 0 to 2 and build new ones for columns 3
	 * and 4; 5 cells and 3 columns keep only the first 3.
	 */
	public void updateCellCount() {
		List<Column> cols = table.getColumnList();
		int columns = cols.size();

		if (columns == 0) {
			cells = EMPTY;
		}
		else if (columns != cells.length) {
			Cell[] old = cells;

			cells = new Cell[columns];

			System.arraycopy(old, 0, cells, 0, Math.min(columns, old.length));
			for (int i = old.length; i < columns; i++) {
				// The cast requires each added column in the table's list to be a TableColumnImpl.
				cells[i] = new TableCell((TableColumnImpl)cols.get(i));
			}

			old = null;
		}
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public int getRowIndex() {
		return rowIndex;
	}

	@Override
	public Object get(Object key) {
		// key must be non-null because equals is called on it; the two id keys are answered by the
		// identity getters, so values put under them through the map are not returned.
		if (key.equals("id")) {
			return getObjectId();
		}
		else if (key.equals("id[connection]")) {
			return getRelationshipId();
		}
		return super.get(key);
	}

	@Override
	public Object clone() {
		return new TableRowImpl(table, this);
	}

	@Override
	public long getId() {
		return id;
	}

	@Override
	public Object getData(Object key) {
		return get(key);
	}

	@Override
	public void putData(Object key, Object data) {
		put(key, data);
	}

	@Override
	public boolean isEvaluationRequired() {
		return false;
	}

	@Override
	public void setEvaluationRequired(boolean evaluationRequired) {
	}

	public boolean isReadOnly() {
		return false;
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	@Override
	public boolean isSelectable() {
		return selectable;
	}

	@Override
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	@Override
	public boolean isVisible() {
		return visible;
	}

	@Override
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public boolean isHighlighted() {
		return highlighted;
	}

	@Override
	public void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}

	@Override
	public String getObjectId() {
		return null;
	}

	@Override
	public String getRelationshipId() {
		return null;
	}

	@Override
	public String getObjectType() {
		return null;
	}

	@Override
	public String getObjectName() {
		return null;
	}

	@Override
	public String getObjectRevision() {
		return null;
	}

	@Override
	public String getObjectState() {
		return null;
	}

	@Override
	public String getObjectPolicy() {
		return null;
	}

	@Override
	public String getRelationshipType() {
		return null;
	}

	@Override
	public AccessMask getAccessMask() {
		return AccessMask.NO_ACCESS;
	}

	@Override
	public void setObjectId(String objectId) {
		throw new UnsupportedOperationException("setObjectId() not supported");
	}

	@Override
	public void setObjectType(String objectType) {
		throw new UnsupportedOperationException("setObjectType() not supported");
	}

	@Override
	public void setObjectName(String objectName) {
		throw new UnsupportedOperationException("setObjectName() not supported");
	}

	@Override
	public void setObjectRevision(String objectRevision) {
		throw new UnsupportedOperationException("setObjectRevision() not supported");
	}

	@Override
	public void setObjectState(String objectState) {
		throw new UnsupportedOperationException("setObjectState() not supported");
	}

	@Override
	public void setObjectPolicy(String objectPolicy) {
		throw new UnsupportedOperationException("setObjectPolicy() not supported");
	}

	@Override
	public void setRelationshipId(String relationshipId) {
		throw new UnsupportedOperationException("setRelationshipId() not supported");
	}

	@Override
	public void setRelationshipType(String relationshipType) {
		throw new UnsupportedOperationException("setRelationshipType() not supported");
	}

	@Override
	public Row getRow() {
		return this;
	}

	@Override
	public void setRow(Row row) throws AbortEvaluationException {
	}

	@Override
	public Iterator<Cell> iterator() {
		return getCells();
	}

	@Override
	public int getCellIndex(Cell cell) {
		// Matches by reference and gives -1 when the cell is not in this row.
		for (int i = 0; i < cells.length; i++) {
			if (cells[i] == cell) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Iterator<Cell> getCells() {
		// Builds a snapshot list through getCellAt, so order and entries follow the table's column
		// order; an entry is null where no cell has that column.
		int count = cells.length;
		List<Cell> l = new ArrayList<Cell>(count);
		for (int i = 0; i < count; i++) {
			l.add(getCellAt(i));
		}

		return l.iterator();
	}

	@Override
	public int getCellCount() {
		return cells.length;
	}

	@Override
	public Cell getCell(int col) {
		return getCellAt(col);
	}

	@Override
	public Cell getCellAt(int column) {
		// Looks up the table's column at this position, then searches the cells for that column by
		// reference.
		return getCell(table.getColumnAt(column));
	}

	@Override
	public Cell getCell(Column col) {
		for (Cell cell : cells) {
			if (cell != null && cell.getColumn() == col) {
				return cell;
			}
		}
		return null;
	}

	@Override
	public Cell getCell(String colName) {
		for (Cell cell : cells) {
			if (cell != null && CompareUtils.compare(cell.getColumn().getName(), colName) == 0) {
				return cell;
			}
		}
		return null;
	}

	/**
	 * Cell bound to one column whose value lives in the model, addressed at each call by the
	 * enclosing row's rowIndex and the column's getColumnIndex.
	 */
	private class TableCell extends AbstractTableCell {

		TableCell(TableColumnImpl col) {
			super(col);
		}

		@Override
		protected TableColumnModel getColumnModel() {
			return table.getModel();
		}

		@Override
		public Row getRow() {
			return TableRowImpl.this;
		}

		@Override
		public boolean isEditable() {
			return table.getModel().isCellEditable(rowIndex, col.getColumnIndex());
		}

		@Override
		protected void setValue(Object val) throws TVCException {
			table.getModel().setValueAt(val, rowIndex, col.getColumnIndex());
		}

		@Override
		public Object getValueImpl() {
			return table.getModel().getValueAt(rowIndex, col.getColumnIndex());
		}

	}

	@Override
	public boolean isNavigable() {
		return false;
	}

	@Override
	public void setNavigable(boolean navigable) {
	}

	@Override
	public TableData copy(TableBeanProxy table) {
		// The cast requires the given proxy to be a TableBeanWithModel.
		return new TableRowImpl((TableBeanWithModel)table, this);
	}

	@Override
	public Cell addCell(Cell cell) {
		return null;
	}

	@Override
	public Cell setCellAt(Cell cell, int i) {
		return null;
	}

	@Override
	public void clearCells() {
	}

	@Override
	public boolean equals(Object o) {
		return this == o;
	}

	@Override
	public int hashCode() {
		// Keeps only the low 32 bits of id; this agrees with equals because equal rows are the
		// same object.
		return (int)id;
	}

	@Override
	public void accept(TableDataVisitor visitor) {
		visitor.visit(this);
	}
}
