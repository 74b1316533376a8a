package com.lantato.tvc.core.db.jdl;

import com.lantato.tvc.core.db.select.Statement;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * A DataSelect item, which together with a DataSelectList makes up a wrapper
 * object for the result of a <code>temp query bus</code> execution on ENOVIA.
 */
public interface DataSelect
{
    /**
     * Returns the select expressions used in matching this particular DataSelect.
     * 
     * @return
     */
    public Iterator<String> getSelectKeys();

    public Iterator<String> getSelectKeys(Statement statement);

    /**
     * Returns an iterator with the select values
     * 
     * @param statement
     * @return
     */
    public Iterator<String> getSelectValues(Statement statement);

    /**
     * Same as getSelectValues(Statement), with the select expression given as a string token.
     */
    public Iterator<String> getSelectValues(String key);

    /**
     * Returns the data type for a given statement
     * @param statement
     * @return The data type
     */
    public int getDataType(Statement statement);

    /**
     * Returns the data type for a given statement
     * @param statement
     * @return The data type
     */
    public int getDataType(String statement);

    /**
     * Returns the one value from a statement select statement. 
     * @param statement the select statement
     * @return the value, or NULL if the statement was not available
     */
    public String getSelectValue(Statement statement);

    /**
     * Returns the one value from a statement select statement. 
     * @param name the select statement token
     * @return the value, or NULL if the statement was not available
     */
    public String getSelectValue(String name);

    /**
     * Returns an array containing all selectValues included in this
     * DataSelect instance for one statement. The array may be empty.
     * 
     * @param statement
     * @return
     */
    public String[] getSelectValuesAsArray(Statement statement);

    /**
     * Returns an array containing all selectValues included in this
     * DataSelect instance for one statement. The array may be empty.
     * 
     * @param statementToken
     * @return
     */
    public String[] getSelectValuesAsArray(String statementToken);

    /**
     * List form of getSelectValuesAsArray(Statement).
     */
    public List<String> getSelectValuesAsList(Statement statement);

    /**
     * List form of getSelectValuesAsArray(String).
     */
    public List<String> getSelectValuesAsList(String statementToken);

    /**
     * Adds the select values of the given statement to a collection.
     * 
     * @param statement
     * @param dest
     * @return
     */
    public Collection<String> addSelectValues(Statement statement,
            Collection<String> dest);

    /**
     * Same as addSelectValues(Statement, Collection), with the select expression given as a string
     * token.
     */
    public Collection<String> addSelectValues(String statementToken,
            Collection<String> dest);

    /**
     * Sets the exact match flag.
     * 
     * @param flag
     */
    public void setUseExactMatch(boolean flag);

    /**
     * The current exact match setting
     * 
     */
    public boolean getUseExactMatch();

}
