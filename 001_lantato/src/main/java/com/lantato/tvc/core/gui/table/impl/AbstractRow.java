/*
 * Holds one table row: the identity of a database object and its relationship (ids, type, name,
 * revision, state, policy) plus an ordered list of cells. Cells enter through addCell or
 * setCellAt, and both point the cell back at this row through setRow; setCellAt also detaches the
 * cell it displaces. Lookups find a cell by list position, by Column instance or by column name.
 * The two column lookups scan from the start and return the first match.
 */
package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.db.AccessMask;
import com.lantato.tvc.core.gui.table.Cell;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.Row;
import com.lantato.tvc.core.util.CompareUtils;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractRow implements Row {
	
	private String objectId;
	private String objectType;
	private String objectName;
	private String objectRevision;	
	private String objectState;
	private String objectPolicy;
	private String relationshipType;
	private String relationshipId;

	/**
	 * Ordered cell list whose index is what getCellAt and setCellAt use; it may hold null entries,
	 * which addCell and setCellAt accept and the column lookups skip.
	 */
	private final List<Cell> cells;

	/**
	 * No argument is checked, so any field may start out null.
	 */
	public AbstractRow(String relationshipId, String objectId, String objectType,
			 String name, String revision, String objectState,String objectPolicy, String relationshipType) {
		this.relationshipId			= relationshipId;
		this.objectId				= objectId;
		this.objectType				= objectType;
		this.relationshipType		= relationshipType;
		this.objectName				= name;
		this.objectRevision			= revision;
		this.objectState			= objectState;
		this.objectPolicy			= objectPolicy;

		this.cells = new LinkedList<Cell>();
	}
	
	/**
	 * Defaults to no access unless a subclass overrides it.
	 */
	public AccessMask getAccessMask() {
		return AccessMask.NO_ACCESS;
	}
	
	
	public String getObjectId() {
		return this.objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getObjectType() {
		return this.objectType;
	}

	public void setObjectType(String objectType) {
		this.objectType = objectType;
	}

	public String getObjectName() {
		return objectName;
	}

	public void setObjectName(String objectName) {
		this.objectName = objectName;
	}

	public String getObjectRevision() {
		return objectRevision;
	}

	public void setObjectRevision(String objectRevision) {
		this.objectRevision = objectRevision;
	}
	
	public String getObjectState() {
		return objectState;
	}
	
	public void setObjectPolicy(String objectPolicy) {
		this.objectPolicy = objectPolicy;
	}

	public String getObjectPolicy() {
		return objectPolicy;
	}

	public void setObjectState(String objectState) {
		this.objectState = objectState;
	}

	public String getRelationshipType() {
		return relationshipType;
	}
	
	public void setRelationshipType(String relationshipType) {
		this.relationshipType = relationshipType;
	}

	public String getRelationshipId() {
		return relationshipId;
	}

	public void setRelationshipId(String relationshipId) {
		this.relationshipId = relationshipId;
	}

	public Iterator<Cell> getCells() {
		return this.cells.iterator();
	}

	/**
	 * Matches by identity (==), not equals, so an equal but distinct cell, or a CellWrapper around
	 * a stored cell, yields -1. Example: cells [a, b, c] and cell c give 2.
	 */
	public int getCellIndex(Cell cell) {
		Iterator<Cell> cells = this.getCells();
		int i = 0;
		while (cells.hasNext()) {
			if (cells.next() == cell) {
				return i;
			}
			i++;
		}
		return -1;
	}

	public Iterator<Cell> iterator() {
		return this.getCells();
	}

	public int getCellCount() {
		return this.cells.size();
	}

	/**
	 * Throws IndexOutOfBoundsException when column is negative or not below getCellCount().
	 */
	public Cell getCellAt(int column) {
		return this.cells.get(column);
	}
	
	/**
	 * Compares columns by identity; the first cell whose column is col wins, and null comes back
	 * when none matches.
	 */
	public Cell getCell(Column col) {
		for (int i = 0; i < this.cells.size(); i++) {
			Cell c = this.cells.get(i);
			if (c != null && c.getColumn() == col) {
				return c;
			}
		}
		return null;
	}

	/**
	 * Matches when CompareUtils.compare of the column name and colName is 0, first match wins;
	 * c.getColumn() is dereferenced, so each non-null cell needs a column.
	 */
	public Cell getCell(String colName) {
		for (int i = 0; i < this.cells.size(); i++) {
			Cell c = this.cells.get(i);
			if (c != null && CompareUtils.compare(c.getColumn().getName(), colName) == 0) {
				return c;
			}
		}
		return null;
	}

	public Cell addCell(Cell cell) {
		this.cells.add(cell);
		if ( cell != null ) {
			cell.setRow( this );
		}
		return cell;
	}

	/**
	 * Slot i must already exist, else List.set throws IndexOutOfBoundsException. The old cell's
	 * row is cleared only when it differs from the new one, so setting the same cell again leaves
	 * it attached.
	 */
	public Cell setCellAt(Cell cell, int i) {
		Cell old = this.cells.set(i, cell);
		if ( cell != null ) {
			cell.setRow( this );
		}
		if ( old != null && old != cell ) {
			old.setRow( null );
		}
		return cell;
	}

	public void clearCells() {
		this.cells.clear();
	}
}
