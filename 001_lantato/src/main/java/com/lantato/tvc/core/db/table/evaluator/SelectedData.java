package com.lantato.tvc.core.db.table.evaluator;

import com.lantato.tvc.core.db.select.Statement;

import java.util.Iterator;

/**
 * Select results for one business object or relationship, read by select statement text or by
 * Statement.
 */
public interface SelectedData
{
	/**
	 * Returns an iterator over all select statements as strings.
	 */
	public Iterator<String> getSelectKeys();
	
	/** 
	 * Returns an iterator over all values for the specified statement.
	 */
	public Iterator<String> getSelectValues(Statement statement);
	
	/** 
	 * Returns an iterator over all values for the specified statement.
	 */
	public Iterator<String> getSelectValues(String statement);
	
	/** 
	 * Returns an iterator over all values for the specified statement.
	 */
	public Iterator<String> getSelectValues(Statement statement, boolean useExactMatch);
	
	/** 
	 * Returns an iterator over all values for the specified statement.
	 */
	public Iterator<String> getSelectValues(String statement, boolean useExactMatch);
	
	/**
	 * The return value is implementation defined; the empty implementation returns 0.
	 */
	public int getDataType(String statement);
	public int getDataType(Statement statement);
	public int getDataType(String statement, boolean useExactMatch);
	public int getDataType(Statement statement, boolean useExactMatch);
	
	/**
	 * Obtain the most likely data value for the specified select statement.
	 */
	public String getSelectValue(Statement statement);
	
	/**
	 * Obtain the most likely data value for the specified select statement.
	 */
	public String getSelectValue(String statement);
	
	/**
	 * Obtain the most likely data value for the specified select statement.
	 */
	public String getSelectValue(Statement statement, boolean useExactMatch);
	
	/**
	 * Obtain the most likely data value for the specified select statement.
	 */
	public String getSelectValue(String statement, boolean useExactMatch);
	
	/**
	 * Changes the default select statement settings.
	 */
	public void setDefaultUseExactMatch(boolean useExactMatch);
	
	/**
	 * Returns the matching mode used by the overloads that take no exact-match flag.
	 */
	public boolean getDefaultUseExactMatch();
	
	/**
	 * Returns true if this SelectedData object contains no select results.
	 */
	public boolean isEmpty();
}
