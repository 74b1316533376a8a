package com.lantato.tvc.core.db.util.selection;

/**
 * Interface for the definition of a SELECT
 * 
 * 
 */
public interface Select {

	/**
	 * Obtains the alias.
	 * 
	 * @return The alias; null if no alias exists.
	 */
	public String getAlias();
	
	/**
	 * Obtains the id of the Select.
	 * 
	 * @return The id; -1 if no id exists.
	 */
	public int getId();
	
	/**
	 * Obtains the select.
	 * 
	 * @return The select.
	 */
	public String getSelect();
	
	/**
	 * Obtains the select substitutes.
	 * 
	 * @return The Select substitutes.
	 */
	public String[] getSubstitutes();
	
	/**
	 * Checks if this select has an valid alias, i.e. the alias
	 * is not null.
	 * 
	 * @return True if this select has a valid alias.
	 */
	public boolean hasAlias();
	
	/**
	 * Checks if this select has an valid id, i.e. the id is
	 * greater than or equals to 0.
	 * 
	 * @return True if this select has a valid id.
	 */
	public boolean hasId();
	
	/**
	 * Sets a Select substitute for the Select, the substitute
	 * is replaced with the Select during parsing the expression.
	 * 
	 * @param index The index to set.
	 * @param value The value of the substitute.
	 * @throws IndexOutOfBoundsException If the index is out of range.
	 */
	public void setSubstitute(final int index, final String value) throws IndexOutOfBoundsException ;
	
}
