package com.lantato.tvc.core.gui.table;

import com.lantato.tvc.core.db.AccessMask;

import java.util.Iterator;

/**
 * Interface to a row in a table.
 */
public interface Row extends Iterable<Cell>
{
	/**
	 * Returns the name of the business object associated with this row.
	 * 
	 * @return The name of the business object associated with this row.
	 */
	public String getObjectName();

	/**
	 * Sets the name of the business object associated with this row.
	 * 
	 * @param name The name of the business object.
	 */
	public void setObjectName(String name);

	/**
	 * Returns the revision of the business object associated with this row.
	 * 
	 * @return The revision of the business object associated with this row.
	 */
	public String getObjectRevision();

	/**
	 * Sets the revision of the business object associated with this row.
	 * 
	 * @param revision The revision of the business object.
	 */
	public void setObjectRevision(String revision);

	/**
	 * Returns the lifecycle state of the business object associated with this
	 * row.
	 * 
	 * @return The lifecycle state of the business object.
	 */
	public String getObjectState();

	/**
	 * Sets the lifecycle state of the business object associated with this row.
	 * 
	 * @param objectState The lifecycle state of the business object.
	 */
	public void setObjectState(String objectState);

	/**
	 * Sets the policy of the business object.
	 * 
	 * @param policy The policy of the business object.
	 */
	public void setObjectPolicy(String policy);

	/**
	 * Returns the policy of the business object.
	 * 
	 * @return The policy of the business object.
	 */
	public String getObjectPolicy();

	/**
	 * Returns the access mask of the business object associated with this row.
	 * 
	 * @return The access mask of the business object associated with this row.
	 */
	@Deprecated
	public AccessMask getAccessMask();

	/**
	 * Returns the object id of the business object associated with this row.
	 * 
	 * @return The object id of the business object associated with this row.
	 */
	public String getObjectId();

	/**
	 * Sets the object id of the business object associated with this row.
	 * 
	 * @param oid The object id of the business object.
	 */
	public void setObjectId(String oid);

	/**
	 * Returns the type of the relationship associated with this row.
	 * 
	 * @return The type of the relationship associated with this row.
	 */
	public String getRelationshipType();

	/**
	 * Sets the type of the relationship associated with this row.
	 * 
	 * @param type The type of the relationship.
	 */
	public void setRelationshipType(String type);

	/**
	 * Returns the type of the business object associated with this row.
	 * 
	 * @return The type of the business object associated with this row.
	 */
	public String getObjectType();

	/**
	 * Sets the type of the business object associated with this row.
	 * 
	 * @param type The type of the business object.
	 */
	public void setObjectType(String type);

	/**
	 * Returns the id of the relationship associated with this row.
	 * 
	 * @return The id of the relationship.
	 */
	public String getRelationshipId();

	/**
	 * Sets the id of the relationship associated with this row.
	 * 
	 * @param id The id of the relationship.
	 */
	public void setRelationshipId(String id);

	/**
	 * Returns an iterator for the cells contained in this row. The cells will
	 * be retrieved in the same order as the columns.
	 * 
	 * @return An iterator for the cells.
	 */
	public Iterator<Cell> getCells();

	/**
	 * Returns the number of cells in this row. Cells could be missing if the
	 * user has no access to some columns in the table.
	 * 
	 * @return The number of cells.
	 */
	public int getCellCount();

	/**
	 * Returns the index of the specified cell. The column of the cell is used
	 * to look up the cell index in the list of cells for this row.
	 * 
	 * @param cell The cell to get the index for.
	 * @return The index of the cell, or -1 if it could not be found.
	 */
	public int getCellIndex(Cell cell);

	/**
	 * Returns the cell at the specified index.
	 * 
	 * @param index The index of the cell to retrieve.
	 * @return The cell at the specified index.
	 */
	public Cell getCellAt(int index);

	/**
	 * Gets the cell for the given column.
	 * 
	 * @param column The column.
	 * @return The cell for the column.
	 */
	public Cell getCell(Column column);

	/**
	 * Gets the cell for the given column name.
	 * 
	 * @param column The column name.
	 * @return The cell for the column.
	 */
	public Cell getCell(String column);

	/**
	 * Adds the cell to this row.
	 * 
	 * @param cell The cell to add.
	 * @return The cell that was added.
	 */
	public Cell addCell(Cell cell);

	/**
	 * Sets the cell at the specified index. If a cell is already present at the
	 * specified index, it will be replaced. If the specified index is outside
	 * the bounds of the list behaviour is undefined.
	 * 
	 * @param cell The cell to set.
	 * @param index The index to use.
	 * @return The cell that was set.
	 */
	public Cell setCellAt(Cell cell, int index);

	/**
	 * Clears all cells in this row.
	 */
	public void clearCells();
}
