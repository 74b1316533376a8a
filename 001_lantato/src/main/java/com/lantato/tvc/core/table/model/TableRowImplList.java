/*
 * Keeps the rows of a TableBeanWithModel in an array, building one TableRowImpl per model row with
 * ids taken from a counter. insert and remove take a range of model row indexes, shift rowIndex on
 * the rows that remain and rebuild the array. insert also re-sorts the array with
 * TableDataComparator, while remove keeps the existing order.
 */
package com.lantato.tvc.core.table.model;

import com.lantato.tvc.core.table.TableDataComparator;

import java.util.Arrays;

public class TableRowImplList {

	/**
	 * Next id to hand out; it grows by one per created row and is carried over by copy.
	 */
	private long id;

	private TableBeanWithModel table;

	private TableRowImpl[] content;

	public TableRowImplList(TableBeanWithModel table) {
		if (table == null) {
			throw new NullPointerException();
		}

		this.table = table;

		init();
	}

	public TableRowImplList(TableBeanWithModel table, TableRowImplList other) {
		if (table == null) {
			throw new NullPointerException();
		}

		this.table = table;

		copy(other);
	}

	private void init() {
		int length = table.getModel().getRowCount();

		TableRowImpl[] newContent = new TableRowImpl[length];
		for (int i = 0; i < length; i++) {
			newContent[i] = new TableRowImpl(table, i, id++);
		}

		content = newContent;
	}

	private void copy(TableRowImplList other) {
		TableRowImpl[] otherContent = other.content;

		int length = otherContent.length;

		// When the row counts differ, rows are rebuilt from the model and ids start from this
		// list's own counter, which is still zero.
		if (length != table.getModel().getRowCount()) {
			init();
		}
		else {

			TableRowImpl[] newContent = new TableRowImpl[length];
			for (int i = 0; i < length; i++) {
				newContent[i] = new TableRowImpl(table, otherContent[i]);
			}

			content = newContent;
			id = other.id;
		}
	}

	public void remove(int off, int count) {
		if (count <= 0) {
			return;
		}

		TableRowImpl[] oldContent = content;

		// The new array has room for exactly count rows dropped from [off, off + count). Example:
		// off 2 and count 3 on 10 rows keep indexes 0 and 1, drop 2 to 4, and renumber 5 to 9 as 2
		// to 6.
		int length = oldContent.length - count;
		TableRowImpl[] newContent = new TableRowImpl[length];

		final int end = off + count;

		int j = 0;
		TableRowImpl row;
		int index;

		for (int i = 0; i < oldContent.length; i++) {
			row = oldContent[i];
			index = row.getRowIndex();

			if (index < off) {
				newContent[j++] = row;
			}
			else if (index < end) {
				continue;
			}
			else {
				row.setRowIndex(row.getRowIndex() - count);
				newContent[j++] = row;
			}
		}

		content = newContent;
	}

	public void insert(int off, int count) {
		if (count <= 0) {
			return;
		}

		TableRowImpl[] oldContent = content;

		int length = oldContent.length + count;
		TableRowImpl[] newContent = new TableRowImpl[length];

		TableRowImpl row;
		int index;

		for (int i = 0; i < oldContent.length; i++) {
			row = oldContent[i];
			index = row.getRowIndex();

			if (index >= off) {
				row.setRowIndex(index + count);
			}

			newContent[i] = row;
		}

		// New rows take indexes off to off + count - 1 and are appended at the end until the sort
		// places them.
		for (int i = oldContent.length, j = off; i < length; i++, j++) {
			newContent[i] = new TableRowImpl(table, j, id++);
		}

		Arrays.sort(newContent, new TableDataComparator(table));
		content = newContent;
	}

	public void sort() {
		Arrays.sort(content, new TableDataComparator(table));
	}

	public TableRowImpl[] getRows() {
		return content;
	}

	public int size() {
		return content != null ? content.length : -1;
	}
}
