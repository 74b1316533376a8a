/*
 * Table model over a two-dimensional array with a declared row and column count. The declared
 * counts, not the array size, define the table: cells the array does not cover read as null, and
 * indices past the counts throw. Column names and types come from optional arrays and fall back to
 * the base defaults for columns those arrays do not cover. refresh does nothing, so callers that
 * change the array call contentChanged to notify listeners.
 */
package com.lantato.tvc.core.table.model;

import java.util.Locale;

public class SimpleTableModel extends AbstractTableModel {

    private final int rows, columns, fixedColumns;
    private final int[] columnTypes;
    private final String[] columnNames;
    private final Object[][] content;

    public SimpleTableModel(int rows, int columns, Object[][] content, Locale locale) {
        this(rows, columns, 0, content, locale);
    }

    public SimpleTableModel(int rows, int columns, int fixedColumns, Object[][] content, Locale locale) {
        this(rows, columns, fixedColumns, content, null, null, locale);
    }

    public SimpleTableModel(int rows, int columns, int fixedColumns, Object[][] content, String[] columnNames, int[] columnTypes, Locale locale) {
        this.rows = rows;
        this.columns = columns;
        // Fixed columns are capped at the column count; for example, 5 fixed columns with 3
        // columns gives 3.
        this.fixedColumns = Math.min(fixedColumns, columns);
        this.content = content;
        this.columnNames = columnNames;
        this.columnTypes = columnTypes;
        setLocale(locale);
    }

    @Override
	public int getRowCount() {
        return rows;
    }

    @Override
	public int getColumnCount() {
        return columns;
    }

    @Override
	public Object getValueAt(int rowIndex, int columnIndex) {
        // For example, with rows=3 and a content array of 2 rows, row 2 returns null and row 3
        // throws.
        if (content != null && rowIndex < content.length && columnIndex < content[rowIndex].length) {
            return content[rowIndex][columnIndex];
        }
        if (rowIndex < rows && columnIndex < columns) {
            return null;
        }

        throw new ArrayIndexOutOfBoundsException();
    }

    @Override
	public String getColumnName(int columnIndex) {
        // The names array may be shorter than the column count; columns past its end get the
        // default name.
        if (columnNames != null && columnIndex < columnNames.length) {
            return columnNames[columnIndex];
        }
        if (columnIndex >= this.columns) {
            throw new ArrayIndexOutOfBoundsException();
        }

        return super.getColumnName(columnIndex);
    }

    @Override
	public int getColumnType(int columnIndex) {
        // Types follow the same rule: columns past the types array get the base default type 16.
        if (columnTypes != null && columnIndex < columnTypes.length) {
            return columnTypes[columnIndex];
        }
        if (columnIndex >= this.columns) {
            throw new ArrayIndexOutOfBoundsException();
        }

        return super.getColumnType(columnIndex);
    }

    @Override
	public int getFixedColumnCount() {
        return fixedColumns;
    }

    public void contentChanged() {
        fireTableContentChanged();
    }

	@Override
	public void refresh() {
		// doesn't allow refresh
	}
}
