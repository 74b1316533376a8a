/*
 * Writes a table bean as XML: a table element holding a columns section and a rows section built
 * from the table's visible data. The view mode is read once and passed to every column and cell
 * check, so both use one filter and each row carries only the cells of exported columns. Structure
 * rows nest their child rows by depth, and other rows are written flat.
 */
package com.lantato.tvc.core.table.export.xml;

import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.ColumnSettings;
import com.lantato.tvc.core.gui.table.RangeValue;
import com.lantato.tvc.core.gui.table.Row;
import com.lantato.tvc.core.gui.table.impl.HtmlCell;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.core.html.io.XMLWriterFactory;
import com.lantato.tvc.core.html.util.TextParser;
import com.lantato.tvc.core.structure.StructureBeanNode;
import com.lantato.tvc.core.table.ModeUtils;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class XMLExporter {

	public interface ColumnFilter {
		public boolean allowColumn(Column col, int mode);
	}
	
	/**
	 * Accepts a column only when it is visible in the given mode, is itself visible, and its
	 * settings give either no column type or the program type; columns of any other type are
	 * dropped.
	 */
	private static final ColumnFilter DEFAULT_FILTER = 
		new ColumnFilter() {
			public boolean allowColumn(Column col, int mode) {
				if (ModeUtils.isVisibleInMode(mode, col)) {
					ColumnSettings settings = col.getSettings();
					return col.isVisible() && 
						   (settings.isColumnTypeUndefined() || settings.isColumnTypeProgram());
				}
				return false;
			}
		};	
	
	private static final XMLExporter DEFAULT_EXPORTER = 
		new XMLExporter(DEFAULT_FILTER);
	
	public static void defaultExport(Writer writer, TableBean<? extends TableData> table) 
		throws IOException {
		DEFAULT_EXPORTER.exportTable(writer, table);
	}
	
	/**
	 * May be null, as after the no-argument constructor; getColumnFilter then falls back to the
	 * default filter.
	 */
	private ColumnFilter filter;

	public XMLExporter() {
	}
	
	public XMLExporter(ColumnFilter filter) {
		this.filter = filter;
	}
	
	public void setColumnFilter(ColumnFilter f) {
		this.filter = f;
	}
	
	public ColumnFilter getColumnFilter() {
		return ( ( filter != null ) ? filter : DEFAULT_FILTER );
	}
	
	public ColumnFilter getDefaultColumnFilter() {
		return DEFAULT_FILTER;
	}
	
	/**
	 * Exports the provided table.
	 * 
	 * @param writer the writer to be used
	 * @param table the table to export
	 * 
	 */
	public void exportTable(Writer writer, TableBean<? extends TableData> table) 
		throws IOException {
	
		Iterator<Column> columnIterator = table.getColumns();
		XMLWriter xmlWriter = XMLWriterFactory.newWriter(writer);
		
		xmlWriter.startElement("table");
		
		int mode = ModeUtils.getMode(table);
		
		// Each section is closed in a finally block so the element nesting stays balanced even if
		// exporting columns or rows throws.
		try {
			xmlWriter.startElement("columns");
			exportColumns(xmlWriter, columnIterator, mode);
		} finally {
			xmlWriter.endElement();
		}
		
		try {
			xmlWriter.startElement("rows");
			exportRows(xmlWriter, table.getVisibleTableData(), mode);
		} finally {
			xmlWriter.endElement();
		}
		
		xmlWriter.endElement();
		
		// The XML writer reports a stored exception through hasException; it is checked only after
		// finish and rethrown so the caller sees it as an IOException.
		xmlWriter.finish();
		
		if (xmlWriter.hasException()) {
			throw xmlWriter.getException();
		}
	}
	
	protected boolean allowColumn(Column col, int mode) {
		return getColumnFilter().allowColumn(col, mode);
	}
	
	/**
	 * Returns true unless the column's settings ask to preserve output; only non-HTML cells pass
	 * this flag to addText.
	 */
	protected boolean escapeCellValue(Cell cell) {
		return ! cell.getColumn().getSettings().getPreserveOutput();
	}
	
	/**
	 * Delegates to the column filter so a cell is written exactly when its column appears in the
	 * columns section.
	 */
	protected boolean allowCell(Cell cell, int mode) {
		return allowColumn(cell.getColumn(), mode);
	}
	
	protected void exportColumns(XMLWriter writer, Iterator<Column> i, int mode) {
		while (i.hasNext()) {
			Column col = i.next();
			if (allowColumn(col, mode)) {
				try {
					writer.startElement("col");
					exportColumn(writer, col);
				} finally {
					writer.endElement();
				}
			}
		}
	}
	
	protected void exportColumn(XMLWriter writer, Column col) {
		writer.addAttribute("name", col.getName());
		writer.addAttribute("label", col.getLabel());
		writer.addAttribute("expr", col.getExpression());
		writer.addAttribute("appliesTo", ((col.usesBusinessObject()) ? "object" : "relationship"));
		writer.addAttribute("descr", col.getDescription());
		writer.addAttribute("alt", col.getAlt());
		writer.addAttribute("href", col.getHref());
		// A null or empty list writes no range elements; otherwise each value becomes one range
		// element holding its display value.
		List<RangeValue> ranges = col.getRangeValues();
		if (ranges != null && !ranges.isEmpty()) {
			Iterator<RangeValue> itr = ranges.iterator();
			while (itr.hasNext()) {
				RangeValue rv = itr.next();
				writer.startElement("range");
				writer.addText(rv.getDisplayValue());
				writer.endElement();
			}
		}
		// Each setting becomes a setting element; the value is cast to String, so a setting
		// holding another type throws ClassCastException here.
		Map<String, Object> settings = col.getSettings().toMap();
		for (Map.Entry<String, Object> entry : settings.entrySet()) {
			writer.startElement("setting");
			writer.addAttribute("name", entry.getKey());
			writer.addAttribute("value", (String)entry.getValue());
			writer.endElement();
		}
	}
	
	protected void exportCells(XMLWriter writer, Iterator<Cell> i, int mode) {
		while (i.hasNext()) {
			Cell cell = i.next();
			if (allowCell(cell, mode)) {
				writer.startElement("cell");
				exportCell(writer, cell);
				writer.endElement();
			}
		}
	}
	
	protected void exportCell(XMLWriter writer, Cell cell) {
		boolean escapeCellValue = escapeCellValue(cell);
		for (int i = 0; i < cell.getValueCount(); i++) {
			writer.startElement("value");
			// HTML cells carry two forms of each value: the display value under html, always
			// passed with the flag true, and under plain the same value run through
			// TextParser.parseDefault.
			if (isHTMLCell(cell)) {
				writer.startElement("html");
				writer.addText(cell.getValueAt(i).getDisplayValue(), true);
				writer.endElement();
				writer.startElement("plain");
				writer.addText(TextParser.parseDefault(cell.getValueAt(i).getDisplayValue()));
				writer.endElement();
			} else {
				writer.addText(cell.getValueAt(i).getDisplayValue(), escapeCellValue);
			}
			writer.endElement();
		}
	}
	
	protected void exportRows(XMLWriter pw, Iterator<? extends TableData> i, int mode) {
		StructureBeanNode top = null;
		while (i.hasNext()) {
			TableData data = i.next();
			// Structure nodes are exported with their child nodes nested inside, starting at level
			// 0, so a node below one already exported is skipped; other rows are written flat.
			if (data instanceof StructureBeanNode) {
				// Only the most recently exported top node is compared, so a node is skipped only
				// when it lies below that node; a structure node after an unrelated one starts a
				// new tree at level 0.
				if (top == null || !((StructureBeanNode) data).isAncestor(top)) {
					top = (StructureBeanNode) data;
					exportNode(pw, top, 0, mode);
				}
			} else {
				exportRow(pw, data, mode);
			}
		}
	}
	
	protected void exportRow(XMLWriter writer, TableData data, int mode) {
		Row row = data.getRow();
		writer.startElement("row");
		addRowAttributes(writer, row);
		exportCells(writer, row.getCells(), mode);
		writer.endElement();
	}
	
	/**
	 * Writes the node's row, then recurses into every child node with level plus one before
	 * closing the row, so children appear as row elements inside their parent's row.
	 */
	protected void exportNode(XMLWriter writer, StructureBeanNode node, int level, int mode) {
		Row row = node.getRow();
		writer.startElement("row");
		addRowAttributes(writer, row);
		writer.addAttribute("level", level);
		writer.addAttribute("from", node.isFrom());
		writer.addAttribute("expanded", node.isExpanded());
		exportCells(writer, row.getCells(), mode);
		
		Iterator<StructureBeanNode> i = node.getChildNodes();
		while (i.hasNext()) {
			StructureBeanNode child = i.next();
			exportNode(writer, child, level + 1, mode);
		}
		
		writer.endElement();
	}
	
	/**
	 * Null identifiers are left out, so a row without a relationship has no rid attribute.
	 */
	protected void addRowAttributes(XMLWriter writer, Row row) {
		if (row.getObjectId() != null)
			writer.addAttribute("oid", row.getObjectId());
		if (row.getRelationshipId() != null)
			writer.addAttribute("rid", row.getRelationshipId());
		if (row.getObjectType() != null)
			writer.addAttribute("type", row.getObjectType());
		if (row.getObjectName() != null)
			writer.addAttribute("name", row.getObjectName());
		if (row.getObjectRevision() != null)
			writer.addAttribute("rev", row.getObjectRevision());
		if (row.getObjectState() != null)
			writer.addAttribute("state", row.getObjectState());
		if (row.getObjectPolicy() != null)
			writer.addAttribute("policy", row.getObjectPolicy());
		if (row.getRelationshipType() != null)
			writer.addAttribute("relType", row.getRelationshipType());
	}
	
	/**
	 * A cell counts as HTML when it is an HtmlCell, or when its column is of the program HTML
	 * output type or the image type.
	 */
	protected boolean isHTMLCell(Cell cell) {
		if (cell instanceof HtmlCell) return true;
		ColumnSettings settings = cell.getColumn().getSettings();
		if (settings.isColumnTypeProgramHTMLOutput() || settings.isColumnTypeImage()) return true;
		return false;
	}
			
}
