package com.lantato.tvc.core.gui.table.def;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.table.Table;

import java.util.Iterator;

/**
 * The interface encapsulating all the properties for a table definition. All
 * column definitions in the table definition implement the {@link ColumnDef}
 * interface.
 */
public interface TableDef
{
	/**
	 * Returns the internal name used for this table definition.
	 * 
	 * @return The internal name used for this table definition.
	 */
	public String getName();

	/**
	 * Creates a new table from this definition.
	 * 
	 * @return The constructed and initialised table.
	 * @param context The Matrix context to use.
	 * @throws TVCException if any processing problem occur.
	 */
	public Table createTable(Environment context) throws TVCException;

	/**
	 * Gets a list of all the column definitions assigned to this table
	 * definition. The properties of the table definition, such as access rules,
	 * are not taken into account.
	 * 
	 * @see #createTable
	 * @return A list of column definitions.
	 */
	public Iterator<ColumnDef> getColumnDef();

	/**
	 * Register a {@link DefinitionReloadListener} with this table definition.
	 * 
	 * @param listener The listener to add.
	 */
	public void addDefinitionReloadListener(DefinitionReloadListener listener);

	/**
	 * Remove a {@link DefinitionReloadListener} from this table definition.
	 * 
	 * @param listener The listener to remove.
	 */
	public void removeDefinitionReloadListener(DefinitionReloadListener listener);
}
