package com.lantato.tvc.core.gui.table;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;

import java.util.List;

/**
 * Supplies the selectable values of a column. Each value's toString must be usable in an MX range
 * definition, and a failure is reported as a TVCException rather than as an empty list.
 */
public interface RangeHandler
{
	/**
	 * Gets the range list for the given column. This list contains objects
	 * whose toString method returns values appropriate for use in MX range
	 * definitions.
	 * 
	 * @param context The Matrix context to use.
	 * @param c The Column for which the range values are wanted.
	 * 
	 * @return the range list
	 * 
	 * @throws TVCException if an error occurs.
	 */
	public List<RangeValue> getRangeValues(Environment context, Column c)
			throws TVCException;
}
