package com.lantato.tvc.core.gui.table;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.table.evaluator.Evaluator;

import java.util.List;

/**
 * This interface is implemented by classes representing the contents or columns
 * of a table. It provides access to the columns in the table and is also
 * responsible for multi-column processing.
 */
public interface Table extends Iterable<Column>
{
	/**
	 * Returns the localized display name of the table. If unset, the table name
	 * is returned.
	 * 
	 * @return The localized display name of the table or the table name if the
	 *         display name is unset.
	 */
	public String getDisplayName();

	/**
	 * Returns true if the table is enabled.
	 * 
	 * @return true if the table is enabled.
	 */
	public boolean isEnabled();

	/**
	 * Returns a list containing the columns in this table.
	 * 
	 * @return A list containing the columns in this table.
	 */
	public List<Column> getColumns();

	/**
	 * Clears the contents of this table.
	 */
	public void clearColumns();

	/**
	 * Sets the evaluator to use to perform multi-column processing.
	 * 
	 * @param evaluator The evaluator to use.
	 */
	public void setEvaluator(Evaluator evaluator);

	/**
	 * Gets the evaluator used to perform multi-column processing.
	 * 
	 * @return The evaluator used to perform multi-column processing.
	 */
	public Evaluator getEvaluator();

	/**
	 * Evaluates the content of this table with respect to the supplied table
	 * container.
	 * 
	 * @param container The table container.
	 * @param context The Matrix context to use.
	 * @return true if the container supports and handles evaluation operations.
	 * 
	 * @throws TVCException if an error occurs.
	 */
	public boolean evaluate(TableClient container, Environment context)
			throws TVCException;

	/**
	 * Creates a deep copy of the table. This table is equal to the table but
	 * loosely coupled to the table definition. Changes to the table definition
	 * will not be reflected in this table.
	 * 
	 * @return A clone of this table.
	 * 
	 * @throws TVCException if an error occurs.
	 */
	public Table copy() throws TVCException;
	
	/**
	 * Returns the internal name of the table.
	 * 
	 */
	public String getName();
}
