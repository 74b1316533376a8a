/*
 * Writes the parts of a TableBean to an XMLWriter: column headers, merged column group headers,
 * the table content as rows or structure nodes, calculation results, and groupings through
 * RGGroupBuilder. Each public serialize method stands alone and is skipped when its XMLSpec switch
 * is off. Element names come from the XMLSpec, which falls back to XMLSpec.DEFAULT_INSTANCE when
 * none was set. Headers, group headers and cells all pass through isHandled, so they cover the
 * same columns in the same order, which lets column ids and cell colRef values line up.
 */
package com.lantato.tvc.reportgenerator.xml;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.AttributeUtils;
import com.lantato.tvc.core.db.BasicUtils;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.ColumnSettings;
import com.lantato.tvc.core.gui.table.Row;
import com.lantato.tvc.core.gui.table.impl.HtmlCell;
import com.lantato.tvc.core.html.io.XMLWriter;
import com.lantato.tvc.core.structure.CompositeStructureBean;
import com.lantato.tvc.core.structure.StructureBean;
import com.lantato.tvc.core.structure.StructureBeanNode;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableCalculation;
import com.lantato.tvc.core.table.TableCalculationResult;
import com.lantato.tvc.core.table.TableCalculationResults;
import com.lantato.tvc.core.table.TableCalculations;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.core.table.TableUtils;
import com.lantato.tvc.core.util.CompareUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class TableDataSerializer {

    private static final Logger logger = Logger.getLogger(TableDataSerializer.class);
    
    /**
     * Optional; while null, every lookup goes through getXMLSpec to the default instance.
     */
    private XMLSpec spec;

    public void setXMLSpec(XMLSpec spec) {
        this.spec = spec;
    }

    /**
     * Subclasses and all methods here read settings through this getter, never the field, so an
     * unset spec is never dereferenced.
     */
    protected XMLSpec getXMLSpec() {
    	if (spec == null) {
    		return XMLSpec.DEFAULT_INSTANCE;
    	} else {
    		return spec;
    	}
    }

    /**
     * spec here is the group map passed to RGGroupBuilder, unrelated to the XMLSpec; a null map
     * writes nothing.
     */
    public void serializeTableDataGroups(XMLWriter writer,
            Map<String, String> spec, TableBean<? extends TableData> table) {
        if (getXMLSpec().isIncludeTableGroups() && spec != null) {
            RGGroupBuilder.perform(table, spec, writer, getXMLSpec()
                    .getTableDataGroupElement());
        }
    }

    /**
     * The wrapping element is optional: a null name from the XMLSpec writes the rows directly into
     * the current element.
     */
    public void serializeTableData(XMLWriter writer,
            TableBean<? extends TableData> table) {
        if (getXMLSpec().isIncludeTableContent()) {
            String tableDataElement = getXMLSpec().getTableDataElement();
            if (tableDataElement != null) {
                writer.startElement(tableDataElement);
            }

            // Composite structures are checked first and each of their root nodes starts at level
            // 0; a plain table writes only its visible rows, flat.
            if (table instanceof CompositeStructureBean) {
                CompositeStructureBean s = (CompositeStructureBean) table;
                Iterator<StructureBeanNode> i = s.getRootNodes();
                while (i.hasNext()) {
                    handleNode(writer, i.next(), 0);
                }
            } else if (table instanceof StructureBean) {
                StructureBean s = (StructureBean) table;
                StructureBeanNode root = s.getRootNode();
                if (root != null) {
                    handleNode(writer, root, 0);
                }
            } else {
                Iterator<? extends TableData> i = table.getVisibleTableData();
                while (i.hasNext()) {
                    handleRow(writer, i.next());
                }
            }

            if (tableDataElement != null) {
                writer.endElement();
            }
        }
    }

    /**
     * calculate() runs anew on each call; titles are resolved in the table environment's locale,
     * and the whole block is left out when no calculations exist.
     */
    public void serializeTableCalculations(XMLWriter w,
            TableBean<? extends TableData> table) {
        if (getXMLSpec().isIncludeTableCalculations()) {
            TableCalculations calc = table.getCalculations();
            if (calc != null && calc.hasCalculations()) {
                TableCalculationResults result = calc.calculate();
                Iterator<TableCalculationResult> itr = result.getResults();
                Locale locale = table.getEnv().getLocale();

                w.startElement(getXMLSpec().getTableCalculationsElement());
                w.addAttribute("row-count", result.getTotalRowCount());
                while (itr.hasNext()) {
                    TableCalculationResult res = itr.next();
                    TableCalculation tc = res.getCalculation();

                    w.startElement(getXMLSpec().getCalculationElement());
                    w.addAttribute("column", res.getColumn().getName());
                    addElement(w, "title", tc.getTitle().getText(locale));
                    addElement(w, "value", res.getTotalValue().toString());

                    w.endElement();
                }
                w.endElement();
            }
        }
    }

    /**
     * Unlike write, the element is always written; a null value only leaves it empty.
     */
    protected void addElement(XMLWriter w, String elementName, String value) {
        w.startElement(elementName);
        if (value != null) {
            w.addText(value);
        }
        w.endElement();
    }

    /**
     * colCounter rises only for handled columns, so ids run c0, c1, c2 without gaps even when
     * columns in between are hidden or excluded.
     */
    public void serializeColumns(XMLWriter writer,
            TableBean<? extends TableData> table) {
        if (getXMLSpec().isIncludeTableHeaders()) {
            String tableColumnsElement = getXMLSpec().getTableColumnsElement();
            if (tableColumnsElement != null) {
                writer.startElement(tableColumnsElement);
            }
            Iterator<Column> i = table.getColumns();
            int colCounter = 0;
            while (i.hasNext()) {
                Column col = i.next();
                if (isHandled(col)) {
                    String tableColumnElement = getXMLSpec()
                            .getTableColumnElement(col);
                    writer.startElement(tableColumnElement);

                    if (getXMLSpec().isAddColId()) {
                        writer.addAttribute("id", "c" + colCounter++);
                    }

                    // The type code comes from getDataType; 0 is written when the format and
                    // expression give no type.
                    writer.addAttribute("type", AttributeUtils
                            .toString(getDataType(col)));
                    handleColumn(writer, col);
                    writer.endElement();
                }
            }
            if (tableColumnsElement != null) {
                writer.endElement();
            }
        }
    }

    /**
     * One entry is collected per handled column, with a missing header stored as "", and runs of
     * equal adjacent entries become one element whose columns attribute is the run length. Headers
     * A, A, "", B give A with 2 columns, "" with 1 and B with 1.
     */
    public void serializeColumnGroupHeaders(XMLWriter writer, TableBean<?> table) {
        if (getXMLSpec().isIncludeColumnGroupHeaders()) {
            // Stays false when no handled column has a group header, and then no group header
            // element is written at all.
            boolean has = false;
            List<String> groupHeaders = new ArrayList<String>();

            Iterator<Column> itr = table.getColumns();
            while (itr.hasNext()) {
                Column col = itr.next();
                if (isHandled(col)) {
                    String gh = col.getGroupHeader();
                    if (gh == null) {
                        gh = "";
                    } else {
                        has = true;
                    }
                    groupHeaders.add(gh);
                }
            }

            if (has) {
                writer.startElement(getXMLSpec().getGroupHeadersElement());

                int count = groupHeaders.size();
                for (int i = 0; i < count; i++) {
                    String curr = groupHeaders.get(i);
                    int start = i;
                    int j = i + 1;
                    for (; j < count; j++) {
                        String next = groupHeaders.get(j);
                        if (CompareUtils.compare(curr, next) == 0) {
                            // Advancing the outer index too means the columns merged into this run
                            // are not visited again.
                            i++;
                        } else {
                            break;
                        }
                    }
                    writer.startElement(getXMLSpec().getGroupHeaderElement());
                    writer.addAttribute("columns", j - start);
                    writer.addText(curr);
                    writer.endElement();
                }

                writer.endElement();
            }
        }
    }

    /**
     * The settings map is written as one setting element per entry, with a null value giving an
     * empty element.
     */
    protected void handleColumn(XMLWriter w, Column col) {
        write(w, "name", col.getName());
        write(w, "label", TableUtils.getLabelOrAlt(col));
        write(w, "expression", col.getExpression());
        if (getXMLSpec().isIncludeSettings()) {
            Map<String, Object> settings = col.getSettings().toMap();
            if (settings != null) {
                Iterator<Map.Entry<String, Object>> i = settings.entrySet()
                        .iterator();
                while (i.hasNext()) {
                    Map.Entry<String, Object> e = i.next();
                    w.startElement("setting");
                    w.addAttribute("name", e.getKey());
                    if (e.getValue() != null) {
                        w.addText(e.getValue().toString());
                    }
                    w.endElement();
                }
            }
        }
    }

    /**
     * A null element name from the XMLSpec drops the row together with all its cells.
     */
    protected void handleRow(XMLWriter w, TableData data) {
        Row row = data.getRow();

        String elementName = getXMLSpec().getRowElementName(row);
        if (elementName != null) {
            w.startElement(elementName);

            if (!getXMLSpec().isOmitRowAttributes()) {
                addRowAttributes(w, row);
            }

            handleCells(w, row.getCells());
            w.endElement();
        }
    }

    /**
     * With isOmitRootNode, the level-0 node gets no element, but its children are still written
     * from level 1. Without flattening, a node's element is closed after its children so they nest
     * inside it; with flattening, it is closed before them so all rows become siblings. Children
     * are visited even when this node wrote no element.
     */
    protected void handleNode(XMLWriter w, StructureBeanNode node, int level) {
        Row row = node.getRow();

        String elementName = null;
        if (!getXMLSpec().isOmitRootNode() || level > 0) {
            elementName = getXMLSpec().getRowElementName(row);
        }
        if (elementName != null) {
            w.startElement(elementName);
            if (!getXMLSpec().isOmitRowAttributes()) {
                if (getXMLSpec().getShowLevel()) {
                    w.addAttribute("level", level);
                }
                if (getXMLSpec().getShowDirection()) {
                    w.addAttribute("isFrom", node.isFrom());
                }
                addRowAttributes(w, row);
            }
            handleCells(w, row.getCells());

            if (getXMLSpec().isFlattenStructure()) {
                w.endElement();
            }
        }

        Iterator<StructureBeanNode> itr = node.getChildNodes();
        while (itr.hasNext()) {
            handleNode(w, itr.next(), level + 1);
        }

        // Closes only an element opened above that the flatten branch did not already close,
        // keeping start and end calls balanced.
        if (elementName != null && !getXMLSpec().isFlattenStructure()) {
            w.endElement();
        }
    }

    /**
     * Null values are skipped. Symbolic names are looked up only for non-null types, and a
     * TVCException from Naming is logged while the attributes already written stay in place.
     */
    protected void addRowAttributes(XMLWriter w, Row row) {
        addAttribute(w, row.getObjectId(), "oid");
        addAttribute(w, row.getObjectType(), "type");
        addAttribute(w, row.getObjectName(), "name");
        addAttribute(w, row.getObjectRevision(), "rev");
        addAttribute(w, row.getObjectState(), "current");
        addAttribute(w, row.getObjectPolicy(), "policy");
        addAttribute(w, row.getRelationshipId(), "rid");
        addAttribute(w, row.getRelationshipType(), "reltype");

        try {
            Naming n = Naming.getInstance();
            if (row.getObjectType() != null) {
                addAttribute(w, n.getSymbolicNameForType(row.getObjectType()),
                        "symbolicType");
            }
            if (row.getRelationshipType() != null) {
                addAttribute(
                        w,
                        n.getSymbolicNameForRelationship(row
                                .getRelationshipType()), "symbolicRelType");
            }
        } catch (TVCException e) {
        	logger.error(e, e);
        }
    }

    /**
     * Takes the value before the attribute name, the reverse of XMLWriter's order.
     */
    protected void addAttribute(XMLWriter w, String value, String attributeName) {
        if (value != null) {
            w.addAttribute(attributeName, value);
        }
    }

    /**
     * The counter moves forward for skipped cells too, so "index" keeps the cell's position in
     * the row. "colRef" counts only handled columns, so it matches the gap-free column ids.
     */
    protected void handleCells(XMLWriter w, Iterator<Cell> i) {
        int cellCounter = 0;
        int colCounter = 0;
        while (i.hasNext()) {
            Cell cell = i.next();
            if (allowCell(cell)) {
                // An empty cell left out here still advances colCounter, since the increment sits
                // outside this check. Take a hidden cell, a, an omitted empty cell, then b: a gets
                // index 1 and colRef c0, and b gets index 3 and colRef c2.
                if (!getXMLSpec().isOmitEmptyCells() || cell.hasValues()) {
                    String element = getXMLSpec().getCellElement(cell);
                    // A blank cell element name writes the cell's values straight into the row
                    // element, with no wrapper.
                    if (!StringUtils.isOnlyWhitespaceOrEmpty(element)) {
                        w.startElement(element);
                        if (getXMLSpec().isAddCellIndex()) {
                            w.addAttribute("index", cellCounter);
                        }
                        if (getXMLSpec().isAddColRef()) {
                            w.addAttribute("colRef", "c" + colCounter);
                        }
                        handleCell(w, cell);
                        w.endElement();
                    } else {
                        handleCell(w, cell);
                    }
                }
                colCounter++;
            }
            cellCounter++;
        }
    }

    /**
     * A single value with isOmitCellValues becomes plain text without oid, type or rid attributes,
     * and date cells are written as display text too. Otherwise each value gets its own element,
     * and date-time values go through XMLSerializerUtils with the column locale and the raw value.
     * A cell with no values writes nothing.
     */
    protected void handleCell(XMLWriter w, Cell cell) {
        boolean escapeCellValue = escapeCellValue(cell);
        boolean html = cell instanceof HtmlCell;
        int valueCount = cell.getValueCount();
        if (valueCount > 0) {
            if (getXMLSpec().isOmitCellValues() && valueCount == 1) {
                w.addText(getValue(cell.getValueAt(0), html),
                        escapeCellValue);
            } else {
                for (int i = 0; i < valueCount; i++) {
                    w.startElement(getXMLSpec().getCellValueElement());
                    CellValue cv = cell.getValueAt(i);
                    addAttribute(w, cv.getObjectId(), "oid");
                    addAttribute(w, cv.getObjectType(), "type");
                    addAttribute(w, cv.getRelationshipId(), "rid");

                    if (cell.isDateTime()) {
                        XMLSerializerUtils.writeDateValue(w, cell.getColumn()
                                .getLocale(), cv.getValue());
                    } else {
                        w.addText(getValue(cv, html), escapeCellValue);
                    }

                    w.endElement();
                }
            }
        }
    }

    /**
     * Relies on every value of an HtmlCell being an HtmlCell.HtmlCellValue, since the cast is
     * unchecked.
     */
    protected String getValue(CellValue cv, boolean html) {
        String value;
        if (html) {
            value = ((HtmlCell.HtmlCellValue) cv).getText();
        } else {
            value = cv.getDisplayValue();
        }
        return value;
    }

    /**
     * Null cells are skipped like cells of unhandled columns.
     */
    protected boolean allowCell(Cell cell) {
        return cell != null && isHandled(cell.getColumn());
    }

    /**
     * A column counts only if it is not excluded from reports, is visible, and has an undefined or
     * program column type.
     */
    protected boolean isHandled(Column col) {
        ColumnSettings settings = col.getSettings();

        if (settings.isExcludeFromReport()) {
            return false;
        }

        if (!col.isVisible()) {
            return false;
        }

        if (!settings.isColumnTypeUndefined()
                && !settings.isColumnTypeProgram()) {
            return false;
        }

        return true;
    }

    /**
     * Columns with preserveOutput set have their text written unescaped.
     */
    protected boolean escapeCellValue(Cell cell) {
        return !cell.getColumn().getSettings().getPreserveOutput();
    }

    /**
     * Skips the whole element when its name is null; a null body gives an empty element.
     */
    protected static void write(XMLWriter w, String elementName, String bodyText) {
        if (elementName != null) {
            w.startElement(elementName);
            if (bodyText != null) {
                w.addText(bodyText);
            }
            w.endElement();
        }
    }

    // Data type codes: 0 undefined, 1 boolean, 2 date, 4 integer, 8 real, 16 string
    private static int getDataType(Column c) {
        ColumnSettings cs = c.getSettings();

        // With no format set, an attribute expression gives its attribute type, otherwise the
        // basic info of the expression decides. With a format set, the checks run in order and
        // string, email and user formats all map to 16. Anything unmatched ends at 0.
        if (cs.isFormatUndefined()) {
            if (c.isAttributeExpression()) {
                return c.getAttributeType();
            }

            BasicUtils.BasicInfo basic = BasicUtils.getBasicInfo(c.getExpression());
            if (basic != null) {
                return basic.getDataType();
            }
        } else {
            if (cs.isFormatString() || cs.isFormatEmail() || cs.isFormatUser()) {
                return 16;
            }

            if (cs.isFormatDate()) {
                return 2;
            }

            if (cs.isFormatBoolean()) {
                return 1;
            }

            if (cs.isFormatInteger()) {
                return 4;
            }

            if (cs.isFormatReal()) {
                return 8;
            }
        }
        return 0;
    }
}
