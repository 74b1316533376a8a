package com.lantato.tvc.core.gui.toolbar;

import com.lantato.tvc.core.gui.resource.ResourceContainable;
import com.lantato.tvc.core.util.json.JSONWriteable;

/**
 * Top-level toolbar made of rows. The row accessors promise at least one row, so code may use the
 * first and last rows without a null check.
 */
public interface Toolbar extends ResourceContainable, JSONWriteable, Iterable<ToolbarRow> {

	/** @return The identifier of the HTML container on the page. */
	String getContainerId();

	/** Set the identifier of the HTML container on the page. */
	void setContainerId(String containerId);

	/** @return The script logic added to button onclick event. */
	String getButtonOnClick();

	/** Set the script logic added to button onclick event. */
	void setButtonOnClick(String buttonOnClick);

	/** @return true if an item was removed. */
	boolean remove(ToolbarItem item);

	/** @return The number of rows in the toolbar. */
	int getRowCount();

	/**
	 * @return The first row in the toolbar, never null since a toolbar always
	 *         has at least one row.
	 */
	ToolbarRow getFirstRow();

	/**
	 * @return The row on the provided index, never null since a toolbar always
	 *         has at least one row.
	 */
	ToolbarRow getRow(int index);

	/**
	 * @return The last row in the toolbar, never null since a toolbar always
	 *         has at least one row.
	 */
	ToolbarRow getLastRow();

	/**
	 * Remove the row on the given index from the toolbar.
	 * 
	 * @param index The index in the row collection of the row to remove.
	 * @return The removed row.
	 */
	ToolbarRow removeRow(int index);

	/**
	 * Remove the row from the toolbar.
	 * 
	 * @param row The row to remove.
	 * @return true if the row was found and removed; false otherwise.
	 */
	boolean removeRow(ToolbarRow row);

	/**
	 * @return The toolbar item identifier by the provided ID. Will return null
	 *         if no item was found.
	 */
	ToolbarItem findById(String id);

	/** @return true if this toolbar contains an item with the given ID. */
	boolean contains(String id);

	/** Visit each item in this toolbar using the provided <code>Visitor</code>. */
	void visit(Visitor visitor);
}
