/*
 * Reads chart values from one table column. For a given TableData, getValueImpl takes the cell for
 * the column and wraps the cell's first value in CvValue, which exposes it as text, date, number
 * and value type. The optional ValueMapper goes to MappedDataInput, and the column can also be set
 * later through setColumn.
 */
package com.lantato.tvc.core.chart;

import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.impl.HtmlCell;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.core.util.StringUtils;

import java.text.ParseException;
import java.util.Date;

/**
 * Input that takes the values of a single column.
 */

public class ColumnDataInput extends MappedDataInput {

	private Column column;

	public ColumnDataInput() {
	}

	public ColumnDataInput(Column column) {
		this(column, null);
	}

	public ColumnDataInput(Column column, ValueMapper mapper) {
		super(mapper);
		this.column = column;
	}

	public Column getColumn() {
		return column;
	}

	public void setColumn(Column column) {
		this.column = column;
	}

	protected Value getValueImpl(TableData data) {
		// Returns null when the data has no cell for the column or the cell has no value. A cell
		// with several values contributes only its first.
		Cell cell = data.getCell(column);
		if (cell == null) {
			return null;
		}
		CellValue value = cell.getFirstValue();
		if (value == null) {
			return null;
		}
		return new CvValue(value);
	}

	public static class CvValue extends Value {

		private final CellValue value;

		public CvValue(CellValue value) {
			this.value = value;
		}

		public String getText() {
			final String display;
			// HTML cell values supply their text rather than their display value. Blank or
			// whitespace-only text comes back as "".
			if (value instanceof HtmlCell.HtmlCellValue) {
				display = ((HtmlCell.HtmlCellValue)value).getText();
			} else {
				if (value == null) {
					return "";
				}
				display = value.getDisplayValue();
			}
			if (StringUtils.isOnlyWhitespaceOrEmpty(display)) {
				return "";
			}
			return display;
		}

		/**
		 * A parse failure gives null instead of an exception, and getNumber gives NaN in the same
		 * case.
		 */
		public Date getDate() {
			try {
				return value.getDateValue();
			} catch (ParseException e) {
				return null;
			}
		}

		public double getNumber() {
			try {
				return (value.getNumberValue().doubleValue());
			} catch (ParseException e) {
				return Double.NaN;
			}
		}

		public ValueType getValueType() {
			int type = value.getCell().getType();
			// cell types 4 and 8 are numeric, 2 is a date
			if (type == 4 || type == 8) {
				return ValueType.NUMBER;
			}
			if (type == 2) {
				return ValueType.DATE;
			}
			return ValueType.TEXT;
		}
	}

	public String getTitle() {
		if (column == null) {
			return null;
		}
		return column.getLabel();
	}

	/**
	 * Compares by identity, so an equal but distinct Column object gives false.
	 */
	public boolean isUsing(Column column) {
		return this.column == column;
	}
}
