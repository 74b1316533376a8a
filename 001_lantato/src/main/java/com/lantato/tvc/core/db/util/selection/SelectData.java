package com.lantato.tvc.core.db.util.selection;

import java.util.List;

import matrix.util.StringList;

/**
 * Interface for select data.
 * 
 * 
 */
public interface SelectData {

	/**
	 * Obtains the select data of the Selects as a <code>String</code>.
	 * 
	 * @param selectKey The select key to get the data for.
	 * @return The select data.
	 */
	public String getSelectData(final String selectKey);

	/**
	 * Obtains the select data of the Selects.
	 * 
	 * @param selectKey The select key to get the data for.
	 * @return The select data.
	 */
	public StringList getSelectDataList(final String selectKey);

	/**
	 * Obtains the select data type of the Selects.
	 * 
	 * @param selectKey The select key to get the data type for.
	 * @return The select data type.
	 */
	public short getSelectDataType(final String selectKey);

	/**
	 * Obtains the select keys.
	 * 
	 * @return The select keys.
	 */
	public List<String> getSelectKeys();

	/**
	 * Obtains the select data types of the Selects.
	 * 
	 * @return The select data types of the Selects.
	 */
	public short[] getSelectTypes();

	/**
	 * Obtains the select data values of the Selects.
	 * 
	 * @return The select data values of the Selects.
	 */
	public List<String> getSelectValues();
	      
}
