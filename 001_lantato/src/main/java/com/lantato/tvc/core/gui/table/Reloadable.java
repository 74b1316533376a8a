package com.lantato.tvc.core.gui.table;

import com.lantato.tvc.core.TVCException;

/**
 * This interface is implemented by classes whose state can be reloaded from the
 * persistent store. A reload operation is used to refresh the in-memory state of
 * the object with respect to those of the persistent object. If the definition
 * has not changed or is not allowed to reload, then the operation is a no-op.
 */
public interface Reloadable
{
	/**
	 * Reloads the table information for the object if it is out of date or
	 * invalid. This is mainly used in development mode.
	 * 
	 * @throws TVCException If an error occurred when reloading.
	 */
	public void reload() throws TVCException;
}
