package com.lantato.tvc.core.gui.table;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.common.FactoryBase;

import java.util.List;
import java.util.Locale;

/**
 * This factory is the only way to load a table instance by table name, even if
 * it is possible to construct the table using it's {@link Table} implemented
 * class
 */
public abstract class TableFactory extends FactoryBase
{
	/**
	 * Built once when the class loads. The property names the implementing class, and the named
	 * class below is the fallback, so every caller of getInstance shares one factory.
	 */
	private static final TableFactory FACTORY = getDefaultFactory(
			"tvc.core.table.tableFactory",
			"com.lantato.tvc.core.gui.table.impl.TableFactoryImpl",
			TableFactory.class);

	/**
	 * Returns the default implementation of the table factory.
	 * 
	 * @return The default implementation of the table factory.
	 */
	public static TableFactory getInstance()
	{
		// Always the same instance, so an implementation must be usable from many callers at once.
		return FACTORY;
	}

	/**
	 * Returns the defined display name of the table if any. If no display name
	 * is defined the table name is returned.
	 * 
	 * @param context The context to use.
	 * @param locale The locale to be used for translation.
	 * 
	 * @return The defined display name of the table if any. If no display name
	 *         is defined the table name is returned.
	 * 
	 * @throws TVCException If an error occurs.
	 */
	public abstract String getDisplayName(Object context, Locale locale)
			throws TVCException;

	/**
	 * Loads a table given it's name.
	 * 
	 * @param tableName The name of the table to load.
	 * @param context The Matrix context to use.
	 * @return The table instance loaded.
	 * 
	 * @throws TVCException If an error occurs.
	 */
	public abstract Table loadTable(Object tableName, Environment context)
			throws TVCException;

	/**
	 * Returns a list of available table names.
	 * 
	 * @return A list of available table names.
	 * 
	 * @throws TVCException If an error occurs.
	 */
	public abstract List<String> getAvailableTableNames() throws TVCException;

}
