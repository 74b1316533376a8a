package com.lantato.tvc.core.gui.table.def;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.gui.table.ColumnSettings;
import com.lantato.tvc.core.gui.table.Table;

/**
 * The interface to any column in a table definition.
 */
public interface ColumnDef
{

	/**
	 * Creates the matrix column represented by this column definition. This
	 * method will create the column if it is in the users access mask. The
	 * access mask is checked at the time this method is called.
	 * 
	 * @param forTable The table to which the column belong to.
	 * @param context Matrix context to be used
	 * 
	 * @return The constructed and initialised matrix column.
	 * 
	 * @throws TVCException if any processing problem occurs.
	 */
	public Column createTableColumn(Table forTable, Environment context)
			throws TVCException;

	/**
	 * Returns the column settings of this column. These settings are immutable.
	 * 
	 * @return The column settings of this column.
	 */
	public ColumnSettings getColumnSettings();

	/**
	 * Returns the table definition this column belongs to.
	 * 
	 * @return The table definition this column belongs to.
	 */
	public TableDef getTableDef();

}
