/*
 * Fills each token of an Excel HTML export template for one table: header tokens get the encoding,
 * current user, creation time, sheet name, pane split counts and locale separators, and the
 * table-data token gets a whole HTML table. Template.generate calls replace once for each token
 * occurrence and passes the very token instances it holds, so replace picks its branch by
 * identity. The table is written as col elements, then a header row, then one row per visible data
 * item. Every stage filters columns through showColumn, so col elements, header cells and data
 * cells line up. When mode bit 8 is set, the table is cast to StructureBean and every row gains a
 * leading level column.
 */
package com.lantato.tvc.core.table.export.excel;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.AttributeUtils;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.Row;
import com.lantato.tvc.core.gui.table.impl.HtmlCell;
import com.lantato.tvc.core.html.util.TextParser;
import com.lantato.tvc.core.structure.StructureBean;
import com.lantato.tvc.core.structure.StructureBeanNode;
import com.lantato.tvc.core.table.ModeUtils;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.core.table.TableUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.io.IOException;
import java.io.Writer;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

public class DefaultTemplateTokenResolver implements TemplateTokenResolver {

	private static final Logger logger = Logger.getLogger(DefaultTemplateTokenResolver.class);

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.lantato.tvc.core.table.export.excel.TemplateTokenResolver#replace(
	 * com.lantato.tvc.core.table.export.excel.Token,
	 * com.lantato.tvc.core.table.export.excel.ResolverCtx)
	 */
	@Override
	public void replace(final Token token, final ResolverCtx ctx) throws IOException {
		final Writer writer = ctx.getWriter();
		final TableBean<? extends TableData> table = ctx.getTableBean();
		final int mode = ctx.getTableMode();

		// Both counts are computed before dispatch: the vertical split uses the number of leading
		// shown fixed columns, and the horizontal split uses the value from
		// getHorizontalSplitCount.
		final int fixedColumnCount = getFixedColumnCount(table);
		final int horizontalSplitCount = getHorizontalSplitCount();

		// The == tests work because the template hands back the exact constant instances declared
		// in ExcelExportTemplate.
		if (token == ExcelExportTemplate.ENCODING) {
			ExcelExportTemplate.ENCODING.write(ctx, TVCSystem.getInstance().getEncoding());
		} else if (token == ExcelExportTemplate.AUTHOR) {
			ExcelExportTemplate.AUTHOR.write(ctx, TxManager.getCurrentUser());
		} else if (token == ExcelExportTemplate.CREATED) {
			ExcelExportTemplate.CREATED.write(ctx, DateUtils.formatISO8601Date(System.currentTimeMillis()));
		} else if (token == ExcelExportTemplate.SHEET_NAME) {
			ExcelExportTemplate.SHEET_NAME.write(ctx, getSheetName(table, mode));
		} else if (token == ExcelExportTemplate.SPLIT_HORIZONTAL) {
			// With the default of 1 this writes <x:SplitHorizontal>1</x:SplitHorizontal>. The
			// count tokens skip values of zero or less, so with no fixed columns the vertical
			// split and left-column elements are left out entirely.
			ExcelExportTemplate.SPLIT_HORIZONTAL.write(ctx, horizontalSplitCount);
		} else if (token == ExcelExportTemplate.TOP_ROW_BOTTOM_PANE) {
			ExcelExportTemplate.TOP_ROW_BOTTOM_PANE.write(ctx, horizontalSplitCount);
		} else if (token == ExcelExportTemplate.SPLIT_VERTICAL) {
			ExcelExportTemplate.SPLIT_VERTICAL.write(ctx, fixedColumnCount);
		} else if (token == ExcelExportTemplate.LEFT_COLUMN_RIGHT_PANE) {
			ExcelExportTemplate.LEFT_COLUMN_RIGHT_PANE.write(ctx, fixedColumnCount);
		} else if (token == ExcelExportTemplate.THOUSAND_SEPARATOR) {
			ExcelExportTemplate.THOUSAND_SEPARATOR.write(ctx, getThousandSeparator(table));
		} else if (token == ExcelExportTemplate.DECIMAL_SEPARATOR) {
			ExcelExportTemplate.DECIMAL_SEPARATOR.write(ctx, getDecimalSeparator(table));
		} else if (token == ExcelExportTemplate.TABLE_DATA) {
			// The order matters: col elements and the header row must come before the data rows,
			// and writeColumnDefinitions returns the shown-column count that the header and
			// content writers receive.
			writeBeforeTable(writer, table, mode);

			writer.write("<table x:str border=0 cellpadding=0 cellspacing=0 style='border-collapse:collapse;table-layout:fixed'>");

			final int columnShowCount = writeColumnDefinitions(writer, table, mode);
			writeTableHeaderRow(writer, table, mode, columnShowCount);
			writeTableContent(writer, table, mode, columnShowCount);

			writeAfterTable(writer, table, mode);

			writer.write("</table>");
		} else {
			// Any other token, including HEAD_CONTENT, which the default template declares,
			// produces only this warning and no output.
			logger.warn("Unknown token present [token=" + token + "]");
		}
	}

	/**
	 * Both separators come from the table environment's locale through DecimalFormatSymbols; for
	 * example, Locale.US gives a comma for grouping and a dot for decimals.
	 */
	protected char getThousandSeparator(final TableBean<?> table) {
		final Locale locale = table.getEnv().getLocale();
		final DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
		return symbols.getGroupingSeparator();
	}

	protected char getDecimalSeparator(final TableBean<?> table) {
		final Locale locale = table.getEnv().getLocale();
		final DecimalFormatSymbols symbols = new DecimalFormatSymbols(locale);
		return symbols.getDecimalSeparator();
	}

	/**
	 * Subclasses may override this; a value of zero or less makes both horizontal split tokens
	 * write nothing.
	 */
	protected int getHorizontalSplitCount() {
		return 1;
	}

	protected String getSheetName(final TableBean<?> table, final int mode) throws IOException {
		String sheetName = null;

		// Structure mode: name the sheet after the root object
		if ((mode & 8) == 8) {
			final StructureBean structure = (StructureBean) table;
			final StructureBeanNode root = structure.getRootNode();

			final Row row = root != null ? root.getRow() : null;

			// Make sure we have a row
			if (row != null) {
				// The name has the form type, name, revision. It uses the locale's type name when
				// AEFUtils has one and the raw object type otherwise.
				final StringBuilder sb = new StringBuilder();

				final Locale locale = table.getEnv().getLocale();

				String localizedTypeName = AEFUtils.getLocalizedTypeName(row.getObjectType(), locale);
				if (localizedTypeName == null) {
					localizedTypeName = row.getObjectType();
				}

				sb.append(localizedTypeName);
				sb.append(", ");
				sb.append(row.getObjectName());

				sb.append(", ");
				sb.append(row.getObjectRevision());
				sheetName = sb.toString();
			}
		}

		// Fallback
		if (sheetName == null) {
			sheetName = "Report";
		}

		return sheetName;
	}

	protected void writeTableHeaderRow(final Writer writer, final TableBean<? extends TableData> table, final int mode, final int columnShowCount) throws IOException {
		writer.write("<tr>");
		// This extra Level cell matches the extra col from writeColumnDefinitions and the level
		// cell written for each structure row.
		if ((mode & 8) == 8) {
			writer.write("<td class=xl24>");
			writer.write(StringUtils.escapeXML("Level"));
			writer.write("</td>");
		}

		String label;
		Iterator<Column> itr = table.getColumns();

		while (itr.hasNext()) {
			Column col = itr.next();

			if (showColumn(col, mode)) {
				writer.write("<td class=xl24>");
				label = TableUtils.getLabelOrAlt(col);
				writer.write(StringUtils.escapeXML(label));
				writer.write("</td>");
			}
		}
		writer.write("</tr>");
	}

	/**
	 * @return The number of visible columns
	 */
	protected int writeColumnDefinitions(final Writer writer, final TableBean<? extends TableData> table, final int mode) throws IOException {
		// In structure mode one extra col is written for the level column, but it is not included
		// in the returned count.
		if ((mode & 8) == 8) {
			writer.write("<col>");
		}

		int columnShowCount = 0;

		Column col;
		final Iterator<Column> itr = table.getColumns();

		while (itr.hasNext()) {
			col = itr.next();

			if (showColumn(col, mode)) {
				columnShowCount++;

				writer.write("<col>");
			}
		}

		return columnShowCount;
	}

	/**
	 * @see #writeAfterTable(Writer, TableBean, int)
	 */
	protected void writeBeforeTable(final Writer writer, final TableBean<? extends TableData> table, final int mode) {
		// No operation
	}

	protected void writeTableContent(final Writer writer, final TableBean<? extends TableData> table, final int mode, final int columnShowCount) throws IOException {
		if ((mode & 8) == 8) {
			// The cast relies on mode bit 8 being set only for StructureBean tables; that overload
			// adds the level cell and the outline style.
			generateTableContent((StructureBean) table, writer, mode);
		} else {
			generateTableContent(table, writer, mode);
		}
	}

	/**
	 * @see #writeBeforeTable(Writer, TableBean, int)
	 */
	protected void writeAfterTable(final Writer writer, final TableBean<? extends TableData> table, final int mode) {
		// No operation
	}

	protected void generateTableContent(final TableBean<? extends TableData> table, final Writer writer, final int mode) throws IOException {
		// Only visible table data is exported, and each row's cells go through generateCells,
		// which drops cells whose column showColumn rejects.
		final Iterator<? extends TableData> itr = table.getVisibleTableData();

		Row row;
		TableData data;
		while (itr.hasNext()) {
			data = itr.next();

			row = data.getRow();

			writer.write("<tr>");

			generateCells(writer, row.getCells(), mode);

			writer.write("</tr>");
		}
	}

	protected void generateTableContent(final StructureBean structure, final Writer writer, final int mode) throws IOException {
		final Iterator<StructureBeanNode> itr = structure.getVisibleTableData();

		int level;
		StructureBeanNode node;
		while (itr.hasNext()) {
			node = itr.next();
			level = node.getLevel();

			writer.write("<tr");

			// Level 0 rows get no outline style; level 2, for example, yields <tr
			// style='mso-outline-level:2'>.
			if (level > 0) {
				writer.write(" style='mso-outline-level:" + level + "'>");
			} else {
				writer.write(">");
			}

			// The level is always written as a numeric first cell, under the Level header.
			writer.write("<td x:num align=center>");
			writer.write(Integer.toString(level));
			writer.write("</td>");

			generateCells(writer, node.getRow().getCells(), mode);

			writer.write("</tr>");
		}
	}

	protected void generateCells(final Writer writer, final Iterator<Cell> cells, final int mode) throws IOException {
		Cell cell;
		while (cells.hasNext()) {
			cell = cells.next();

			// Null cells are skipped, so a row with a missing cell writes one td fewer than the
			// header has.
			if (cell != null) {
				if (showColumn(cell.getColumn(), mode)) {
					writeCell(writer, cell);
				}
			}
		}
	}

	/**
	 * The tag is left open after "<td " so that toValue can add attributes; every branch below
	 * must end the opening tag with >.
	 */
	protected void writeCell(final Writer writer, final Cell cell) throws IOException {
		writer.write("<td ");

		final int valueCount = cell.getValueCount();
		// Several values become a nested one-column table with one row per value, so three values
		// give three inner rows inside one outer cell. Zero values only close the tag, which
		// leaves an empty cell.
		if (valueCount > 1) {
			writer.write("><table>");
			for (int i = 0; i < valueCount; i++) {

				writer.write("<tr><td ");
				writer.write(toValue(cell, cell.getValueAt(i)));
				writer.write("</td></tr>");
			}
			writer.write("</table>");
		} else if (valueCount == 1) {
			writer.write(toValue(cell, cell.getValueAt(0)));
		} else {
			writer.write(">");
		}

		writer.write("</td>");
	}

	/**
	 * Will convert a value to its String XML-representation
	 */
	private String toValue(final Cell cell, final CellValue value) {

		// Each return value continues an open <td tag: attributes first, then >, then the cell
		// text.
		final int type = cell.getType();

		if (logger.isDebugEnabled()) {
			logger.debug("About to format value [value=" + value.getDisplayValue() + ", type=" + type + " (" + AttributeUtils.toString(type) + ", format=" + cell.getColumn().getSettings().getFormat() + ")]");
		}

		// Special handling for HTML cell values
		if (value instanceof HtmlCell.HtmlCellValue) {
			final HtmlCell.HtmlCellValue hcv = (HtmlCell.HtmlCellValue) value;

			// HTML values bypass the type switch; their display value goes through
			// TextParser.parseDefault rather than escapeXML.
			return ">" + TextParser.parseDefault(hcv.getDisplayValue());
		}

		switch (type) {
		// For type 1, a parsed Boolean is written as x:bool followed by the raw display text. A
		// ParseException falls back to an escaped string cell.
		case 1:
			try {
				final Boolean b = value.getBooleanValue();
				return "x:bool=\"" + b + "\">" + value.getDisplayValue();
			} catch (final ParseException e) {
				return "x:str>" + StringUtils.escapeXML(value.getDisplayValue());
			}
		// Dates are written as a "=DATE(year, month, day) + TIME(hours,
		// minutes, seconds)" formula with a fixed yyyy/mm/dd hh:mm number
		// format
		case 2:

			try {
				if (!StringUtils.isOnlyWhitespaceOrEmpty(value.getDisplayValue())) {
					final Date d = value.getDateValue();
					if (d != null) {
						final Calendar calendar = Calendar.getInstance();
						calendar.setTime(d);

						// Calendar.MONTH is zero-based, so 1 is added, and January becomes month 1
						// in the DATE call. No text follows the >, so the formula alone produces
						// the cell content.
						return new StringBuilder()
								.append("align=right style=\"mso-number-format:'yyyy\\/mm\\/dd\\\\ hh\\:mm\\;\\@'\" x:fmla=\"=DATE(")
								.append(calendar.get(Calendar.YEAR)).append(",").append(calendar.get(Calendar.MONTH) + 1).append(",")
								.append(calendar.get(Calendar.DAY_OF_MONTH)).append(") + ").append("TIME(").append(calendar.get(Calendar.HOUR_OF_DAY)).append(",")
								.append(calendar.get(Calendar.MINUTE)).append(",").append(calendar.get(Calendar.SECOND)).append(")\">")
								.toString();
					}
				}

			} catch (final ParseException e) {
				// Will fallback to string output
			}
			// This line is reached for a blank display value, a null date or a parse failure.
			return "x:str>" + StringUtils.escapeXML(value.getDisplayValue());
		case 4:
			try {
				final Number n = value.getNumberValue();
				// Types 4 and 8 differ only in the mso-number-format, 0 here and Fixed below; the
				// number's toString is written unescaped.
				return " align=right x:num style=\"mso-number-format:0;\">" + n.toString();
			} catch (final ParseException e) {
				return "x:str>" + StringUtils.escapeXML(value.getDisplayValue());
			}
		case 8:
			try {
				final Number n = value.getNumberValue();
				return " align=right x:num style=\"mso-number-format:Fixed;\">" + n.toString();
			} catch (final ParseException e) {
				return "x:str>" + StringUtils.escapeXML(value.getDisplayValue());
			}
		default:
			// Escaping runs before the newline replacement, so the inserted <br/> tags are not
			// escaped themselves.
			return "x:str>" + StringUtils.replace(StringUtils.escapeXML(value.getDisplayValue()), "\n", "<br/>");
		}
	}

	/**
	 * This method determines whether or not a col should be shown in the
	 * report, taking mode and different column settings of consideration.
	 */
	protected boolean showColumn(final Column col, final int mode) {
		// The mode check runs only for visible columns that are not excluded from the report.
		return (col.isVisible() && !col.getSettings().isExcludeFromReport()) ? ModeUtils.isVisibleInMode(mode, col) : false;
	}

	/**
	 * Will return the number of leading shown columns that are set to be
	 * fixed in the given table bean
	 */
	protected int getFixedColumnCount(final TableBean<?> table) {
		// The mode comes from ModeUtils.getMode(table), not from the resolver context.
		final Iterator<Column> itr = table.getColumns();

		int fixedCount = 0;
		int mode = ModeUtils.getMode(table);
		while (itr.hasNext()) {
			Column column = itr.next();
			// Hidden columns are skipped without ending the count, and the first shown non-fixed
			// column stops it. For example, shown fixed, hidden fixed, shown fixed, shown
			// non-fixed, shown fixed gives 2.
			if (showColumn(column, mode)) {
				if (column.isFixed()) {
					fixedCount++;
				} else {
					break;
				}
			}
		}

		return fixedCount;
	}
}
