/*
 * Holds the options that shape report XML output: which sections to include, which row and cell
 * attributes to add, and the element names for each part. Every new instance starts from
 * initDefaults(). DEFAULT_INSTANCE is locked in a static block, so its setters throw
 * IllegalStateException, and copy() gives a writable clone to customize. Some getters resolve a
 * name per row, column or cell from row data, column settings or the column name, and fall back to
 * the configured element name.
 */
package com.lantato.tvc.reportgenerator.xml;

import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.Row;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import java.io.Serializable;

public class XMLSpec implements Serializable, Cloneable {

	private static final Logger logger = Logger.getLogger(XMLSpec.class);

	private static final long serialVersionUID = 1L;

	public static final int ROWELEMENTTYPE_DEFAULT = 0;
	public static final int ROWELEMENTTYPE_OBJECTTYPE = 1;
	public static final int ROWELEMENTTYPE_NAME = 2;
	public static final int ROWELEMENTTYPE_REV = 3;
	public static final int ROWELEMENTTYPE_STATE = 4;
	public static final int ROWELEMENTTYPE_POLICY = 5;
	public static final int ROWELEMENTTYPE_RELTYPE = 6;

	/**
	 * Shared and locked right after construction, so callers that need other options must work on
	 * copy() rather than on this instance.
	 */
	public static final XMLSpec DEFAULT_INSTANCE = new XMLSpec();
	static {
		DEFAULT_INSTANCE.setReadOnly();
	}

	// Flags that control what to include in the XML output

	private boolean readOnly;

	private boolean includeTableHeaders;
	private boolean includeColumnGroupHeaders;
	private boolean includeTableGroups;
	private boolean includeTableContent;
	private boolean includeTableCalculations;
	private boolean includeSettings;
	/**
	 * Holds one of the ROWELEMENTTYPE_* constants for getRowElementName. Any other value matches
	 * no switch case there and so behaves like ROWELEMENTTYPE_DEFAULT, giving rowElement.
	 */
	private int rowElementNameType;
	private boolean flattenStructure;
	private boolean showLevel;
	private boolean showDirection;
	private boolean addColId;
	private boolean addCellIndex;
	private boolean addColRef;
	private boolean omitCellValues;
	private boolean omitRootNode;
	private boolean omitRowAttributes;
	private boolean omitEmptyCells;
	private boolean useColumnName;

	/**
	 * Element names used in the output. getRowElementName, getTableColumnElement(Column) and
	 * getCellElement(Cell) fall back to rowElement, tableColumnElement and cellElement when
	 * nothing more specific applies.
	 */
	private String tableDataGroupElement;
	private String tableDataElement;
	private String tableColumnsElement;
	private String tableColumnElement;
	private String groupHeadersElement;
	private String groupHeaderElement;
	private String tableCalculationsElement;
	private String calculationElement;
	private String rowElement;
	private String cellElement;
	private String cellValueElement;

	public XMLSpec() {
		initDefaults();
	}

	private void initDefaults() {
		// Include flags
		includeTableHeaders = true;
		includeColumnGroupHeaders = true;
		includeTableGroups = true;
		includeTableContent = true;
		includeTableCalculations = true;
		includeSettings = true;

		rowElementNameType = ROWELEMENTTYPE_DEFAULT;
		flattenStructure = false;
		showLevel = true;
		showDirection = true;
		addColId = true;
		addCellIndex = true;
		addColRef = true;
		omitCellValues = false;
		omitRootNode = false;
		omitRowAttributes = false;
		omitEmptyCells = false;
		useColumnName = false;

		// Element names
		tableDataGroupElement = "data-groups";
		tableDataElement = "objects";
		tableColumnsElement = "headers";
		tableColumnElement = "header";
		groupHeadersElement = "group-headers";
		groupHeaderElement = "group-header";
		tableCalculationsElement = "table-calculations";
		calculationElement = "calculation";
		rowElement = "row";
		cellElement = "cell";
		cellValueElement = "value";

	}

	/**
	 * clone() copies fields shallowly, and since every field is a primitive or a String, the copy
	 * shares no mutable state with this one. readOnly is cleared so that a copy of
	 * DEFAULT_INSTANCE can be edited. The class is Cloneable, so the catch only logs and returns
	 * null if cloning ever fails.
	 */
	public XMLSpec copy() {
		try {
			XMLSpec ret = (XMLSpec) clone();
			ret.readOnly = false;
			return ret;
		} catch (CloneNotSupportedException e) {
			logger.error(e, e);
			return null;
		}
	}

	private void setReadOnly() {
		this.readOnly = true;
	}

	/**
	 * Every setter calls this first, so a locked instance throws before any field changes.
	 */
	private void ensureWriteable() {
		if (readOnly) {
			throw new IllegalStateException("instance is read-only!");
		}
	}

	public boolean isUseColumnName() {
		return useColumnName;
	}

	public void setUseColumnName(boolean useColumnName) {
		ensureWriteable();
		this.useColumnName = useColumnName;
	}

	public boolean isIncludeTableHeaders() {
		return includeTableHeaders;
	}

	public void setIncludeTableHeaders(boolean includeTableHeaders) {
		ensureWriteable();
		this.includeTableHeaders = includeTableHeaders;
	}

	public void setIncludeColumnGroupHeaders(boolean includeColumnGroupHeaders) {
		ensureWriteable();
		this.includeColumnGroupHeaders = includeColumnGroupHeaders;
	}

	public boolean isIncludeColumnGroupHeaders() {
		return includeColumnGroupHeaders;
	}

	public boolean isIncludeTableGroups() {
		return includeTableGroups;
	}

	public void setIncludeTableGroups(boolean includeTableGroups) {
		ensureWriteable();
		this.includeTableGroups = includeTableGroups;
	}

	public boolean isIncludeTableContent() {
		return includeTableContent;
	}

	public void setIncludeTableContent(boolean includeTableContent) {
		ensureWriteable();
		this.includeTableContent = includeTableContent;
	}

	public boolean isIncludeTableCalculations() {
		return includeTableCalculations;
	}

	public void setIncludeTableCalculations(boolean includeTableCalculations) {
		ensureWriteable();
		this.includeTableCalculations = includeTableCalculations;
	}

	public boolean isIncludeSettings() {
		return includeSettings;
	}

	public void setIncludeSettings(boolean includeSettings) {
		ensureWriteable();
		this.includeSettings = includeSettings;
	}

	/**
	 * @return one of {@link #ROWELEMENTTYPE_DEFAULT},
	 *         {@link #ROWELEMENTTYPE_OBJECTTYPE},
	 *         {@link #ROWELEMENTTYPE_NAME}, {@link #ROWELEMENTTYPE_REV},
	 *         {@link #ROWELEMENTTYPE_STATE}, {@link #ROWELEMENTTYPE_POLICY},
	 *         {@link #ROWELEMENTTYPE_RELTYPE}
	 */
	public int getRowElementNameType() {
		return rowElementNameType;
	}

	/**
	 * @param rowElementNameType
	 *            one of {@link #ROWELEMENTTYPE_DEFAULT},
	 *            {@link #ROWELEMENTTYPE_OBJECTTYPE},
	 *            {@link #ROWELEMENTTYPE_NAME}, {@link #ROWELEMENTTYPE_REV},
	 *            {@link #ROWELEMENTTYPE_STATE}, {@link #ROWELEMENTTYPE_POLICY},
	 *            {@link #ROWELEMENTTYPE_RELTYPE}
	 */
	public void setRowElementNameType(int rowElementNameType) {
		ensureWriteable();
		this.rowElementNameType = rowElementNameType;
	}

	public boolean isFlattenStructure() {
		return flattenStructure;
	}

	public void setFlattenStructure(boolean flattenStructure) {
		ensureWriteable();
		this.flattenStructure = flattenStructure;
	}

	public boolean getShowLevel() {
		return showLevel;
	}

	public void setShowLevel(boolean showLevel) {
		ensureWriteable();
		this.showLevel = showLevel;
	}

	public boolean getShowDirection() {
		return showDirection;
	}

	public void setShowDirection(boolean showDirection) {
		ensureWriteable();
		this.showDirection = showDirection;
	}

	public boolean isAddColId() {
		return addColId;
	}

	public void setAddColId(boolean addColId) {
		ensureWriteable();
		this.addColId = addColId;
		// Turning column ids off also turns colRef off, but turning them on leaves colRef as it
		// is. setAddColRef can still set it true later, so the order of these two calls decides
		// the result.
		if (!addColId) {
			addColRef = false;
		}
	}

	public boolean isAddCellIndex() {
		return addCellIndex;
	}

	public void setAddCellIndex(boolean addCellIndex) {
		ensureWriteable();
		this.addCellIndex = addCellIndex;
	}

	public boolean isAddColRef() {
		return addColRef;
	}

	public void setAddColRef(boolean addColRef) {
		ensureWriteable();
		this.addColRef = addColRef;
	}

	public boolean isOmitCellValues() {
		return omitCellValues;
	}

	public void setOmitCellValues(boolean omitCellValues) {
		ensureWriteable();
		this.omitCellValues = omitCellValues;
	}

	public boolean isOmitRootNode() {
		return omitRootNode;
	}

	public void setOmitRootNode(boolean omitRootNode) {
		ensureWriteable();
		this.omitRootNode = omitRootNode;
	}

	public String getTableDataGroupElement() {
		return tableDataGroupElement;
	}

	public void setTableDataGroupElement(String tableDataGroupElement) {
		ensureWriteable();
		this.tableDataGroupElement = validate(tableDataGroupElement);
	}

	public String getTableDataElement() {
		return tableDataElement;
	}

	public void setTableDataElement(String tableDataElement) {
		ensureWriteable();
		this.tableDataElement = validate(tableDataElement);
	}

	public String getTableColumnsElement() {
		return tableColumnsElement;
	}

	public void setTableColumnsElement(String tableColumnsElement) {
		ensureWriteable();
		this.tableColumnsElement = validate(tableColumnsElement);
	}

	public String getTableColumnElement() {
		return tableColumnElement;
	}

	public void setTableColumnElement(String tableColumnElement) {
		ensureWriteable();
		this.tableColumnElement = validate(tableColumnElement);
	}

	/**
	 * With useColumnName, the column name filtered by validateElementName is used and the
	 * ElementName setting is ignored; e.g. "Part No" becomes "PartNo". Otherwise a non-blank
	 * ElementName column setting is used. If that fails, tableColumnElement is returned, which is
	 * null if it was set blank.
	 */
	public String getTableColumnElement(Column col) {
		if (useColumnName) {
			String name = XMLSerializerUtils.validateElementName(col.getName());
			if (name != null)
				return name;
		} else {
			String value = col.getSettings().getSetting("ElementName");
			if (!StringUtils.isOnlyWhitespaceOrEmpty(value))
				return value;
		}
		return tableColumnElement;
	}

	public String getRowElement() {
		return rowElement;
	}

	public void setRowElement(String rowElement) {
		ensureWriteable();
		this.rowElement = validate(rowElement);
	}

	/**
	 * Picks one row attribute by rowElementNameType and filters it to a legal XML name, e.g. state
	 * "In Work" becomes "InWork". A null attribute, or one with no usable characters such as
	 * revision "1.0", yields rowElement instead.
	 */
	public String getRowElementName(Row row) {
		String ret = null;
		// Resolve the element name from the configured row element type
		switch (rowElementNameType) {
			case ROWELEMENTTYPE_OBJECTTYPE:
				ret = row.getObjectType();
				break;
			case ROWELEMENTTYPE_NAME:
				ret = row.getObjectName();
				break;
			case ROWELEMENTTYPE_REV:
				ret = row.getObjectRevision();
				break;
			case ROWELEMENTTYPE_STATE:
				ret = row.getObjectState();
				break;
			case ROWELEMENTTYPE_POLICY:
				ret = row.getObjectPolicy();
				break;
			case ROWELEMENTTYPE_RELTYPE:
				ret = row.getRelationshipType();
				break;
		}

		// Filtering can itself return null, so the null check below must come after this step.
		if (ret != null) {
			ret = XMLSerializerUtils.validateElementName(ret);
		}
		if (ret == null) {
			// No usable name from the row; fall back to the row element
			// name (default "row")
			return rowElement;
		}
		return ret;
	}

	public String getCellElement() {
		return cellElement;
	}

	public String getCellElement(Cell cell) {
		// Unlike getTableColumnElement, a non-null ElementName setting wins here even when
		// useColumnName is set. It is returned without a blank check or name filtering. The column
		// name is tried only after it, then cellElement.
		String value = cell.getColumn().getSettings().getSetting("ElementName");
		if (value != null)
			return value;
		if (useColumnName) {
			String name = XMLSerializerUtils.validateElementName(cell.getColumn().getName());
			if (name != null)
				return name;
		}
		return cellElement;
	}

	public void setCellElement(String cellElement) {
		ensureWriteable();
		this.cellElement = validate(cellElement);
	}

	public String getCellValueElement() {
		return cellValueElement;
	}

	public void setCellValueElement(String cellValueElement) {
		ensureWriteable();
		this.cellValueElement = validate(cellValueElement);
	}

	public boolean isOmitRowAttributes() {
		return omitRowAttributes;
	}

	public void setOmitRowAttributes(boolean omitRowAttributes) {
		ensureWriteable();
		this.omitRowAttributes = omitRowAttributes;
	}

	public void setOmitEmptyCells(boolean omitEmptyCells) {
		ensureWriteable();
		this.omitEmptyCells = omitEmptyCells;
	}

	public boolean isOmitEmptyCells() {
		return omitEmptyCells;
	}

	public String getGroupHeadersElement() {
		return groupHeadersElement;
	}

	public void setGroupHeadersElement(String groupHeadersElement) {
		ensureWriteable();
		// Stored as given, without the blank-to-null mapping that validate applies in the row,
		// cell and table name setters.
		this.groupHeadersElement = groupHeadersElement;
	}

	public String getGroupHeaderElement() {
		return groupHeaderElement;
	}

	public void setGroupHeaderElement(String groupHeaderElement) {
		ensureWriteable();
		this.groupHeaderElement = groupHeaderElement;
	}

	public String getTableCalculationsElement() {
		return tableCalculationsElement;
	}

	public void setTableCalculationsElement(String tableCalculationsElement) {
		ensureWriteable();
		// Stored as given, like the group header names, so an empty string is kept as it is.
		this.tableCalculationsElement = tableCalculationsElement;
	}

	public String getCalculationElement() {
		return calculationElement;
	}

	public void setCalculationElement(String calculationElement) {
		ensureWriteable();
		this.calculationElement = calculationElement;
	}

	/**
	 * Maps null, empty or whitespace-only input to null and returns anything else unchanged.
	 * Unlike validateElementName, it applies no XML name rules.
	 */
	private static String validate(String s) {
		if (StringUtils.isOnlyWhitespaceOrEmpty(s)) {
			return null;
		}
		return s;
	}
}
