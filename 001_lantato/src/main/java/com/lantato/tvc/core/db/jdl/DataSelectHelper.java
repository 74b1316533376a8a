package com.lantato.tvc.core.db.jdl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.select.Statement;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import matrix.util.StringList;

/**
 * Provides utility method for obtaining {@link DataSelect} and {@link DataSelectList} 
 * objects. For most of the methods contained in this class
 * you have two forms, e.g. {@link #select(String, Statement)} or {@link #select(String, Statement, boolean)}.
 * 
 * @see DataSelect
 * @see DataSelectList
 */
public interface DataSelectHelper
{
    /**
     * 
     * @param id
     * @param selectExpressions
     * @param useExactMatch
     * @return A DataSelect, which holds the select expressions of the original match as getSelectValue (or getSelectValues)
     * @throws TVCException
     */
    public DataSelect select(String id, Statement selectExpressions,
            boolean useExactMatch) throws TVCException;

    /**
     * 
     * @param id
     * @param selectExpressions
     * @return A DataSelect, which holds the select expressions of the original match as getSelectValue (or getSelectValues)
     * @throws TVCException
     */
    public DataSelect select(String id, Statement selectExpressions)
            throws TVCException;

    /**
     * Single-value form of select for one object id.
     */
    public String selectValue(String id, Statement selectExpressions,
            boolean useExactMatch) throws TVCException;

    /**
     * Forms without useExactMatch leave the flag's default to the implementation.
     */
    public String selectValue(String id, Statement selectExpressions)
            throws TVCException;

    /**
     * Iterator over all values of the select for one object.
     */
    public Iterator<String> selectValues(String id,
            Statement selectExpressions, boolean useExactMatch)
            throws TVCException;

    public Iterator<String> selectValues(String id,
            Statement selectExpressions) throws TVCException;

    /**
     * Array form. The list forms follow.
     */
    public String[] selectValuesAsArray(String id,
            Statement selectExpressions, boolean useExactMatch)
            throws TVCException;

    public String[] selectValuesAsArray(String id, Statement selectExpressions)
            throws TVCException;

    public List<String> selectValuesAsList(String id,
            Statement selectExpressions, boolean useExactMatch)
            throws TVCException;

    public List<String> selectValuesAsList(String id,
            Statement selectExpressions) throws TVCException;

    /**
     * The same family again, with the select expression given as a string rather than a Statement.
     */
    public DataSelect select(String id, String selectExpressions,
            boolean useExactMatch) throws TVCException;

    /**
     * 
     * @param id
     * @param selectExpressions
     * @return A DataSelect, which holds the select expressions of the original match as getSelectValue (or getSelectValues)
     * @throws TVCException
     */
    public DataSelect select(String id, String selectExpressions)
            throws TVCException;

    public String selectValue(String id, String selectExpressions,
            boolean useExactMatch) throws TVCException;

    public String selectValue(String id, String selectExpressions)
            throws TVCException;

    public Iterator<String> selectValues(String id, String selectExpressions,
            boolean useExactMatch) throws TVCException;

    public Iterator<String> selectValues(String id, String selectExpressions)
            throws TVCException;

    public String[] selectValuesAsArray(String id, String selectExpressions,
            boolean useExactMatch) throws TVCException;

    public String[] selectValuesAsArray(String id, String selectExpressions)
            throws TVCException;

    public List<String> selectValuesAsList(String id,
            String selectExpressions, boolean useExactMatch)
            throws TVCException;

    public List<String> selectValuesAsList(String id, String selectExpressions)
            throws TVCException;

    /**
     * Several select expressions for one object in one call.
     */
    public DataSelect select(String id, Statement[] selectExpressions,
            boolean useExactMatch) throws TVCException;

    /**
     * 
     * @param id
     * @param selectExpressions
     * @return A DataSelect, which holds the select expressions of the original match as getSelectValue (or getSelectValues)
     * @throws TVCException
     */
    public DataSelect select(String id, Statement[] selectExpressions)
            throws TVCException;

    public DataSelect select(String id, String[] selectExpressions,
            boolean useExactMatch) throws TVCException;

    /**
     * 
     * @param id
     * @param selectExpressions
     * @return A DataSelect, which holds the select expressions of the original match as getSelectValue (or getSelectValues)
     * @throws TVCException
     */
    public DataSelect select(String id, String[] selectExpressions)
            throws TVCException;

    /**
     * Batch form: one DataSelect per id, returned together as a DataSelectList.
     */
    public DataSelectList select(String[] ids, Statement[] selectExpressions,
            boolean useExactMatch) throws TVCException;

    /**
     * 
     * @param ids
     * @param selectExpressions
     * @return A DataSelectList, which holds the select expressions of the original match as getSelectValue (or getSelectValues)
     * @throws TVCException
     */
    public DataSelectList select(String[] ids, Statement[] selectExpressions)
            throws TVCException;

    public DataSelectList select(String[] ids, String[] selectExpressions,
            boolean useExactMatch) throws TVCException;

    /**
     * 
     * @param ids
     * @param selectExpressions
     * @return A DataSelectList, which holds the select expressions of the original match as getSelectValue (or getSelectValues)
     * @throws TVCException
     */
    public DataSelectList select(String[] ids, String[] selectExpressions)
            throws TVCException;

    /**
     * Select expressions as a java.util.List. The next form takes the matrix.util.StringList
     * counterpart.
     */
    public DataSelectList select(String[] ids, List<String> selectExpressions,
            boolean useExactMatch) throws TVCException;

    public DataSelectList select(String[] ids, StringList selectExpressions,
            boolean useExactMatch) throws TVCException;

    /**
     * One select expression applied to every id.
     */
    public DataSelectList select(String[] ids, String selectExpression,
            boolean useExactMatch) throws TVCException;

    public DataSelectList select(String[] ids, String selectExpression)
            throws TVCException;

    public DataSelectList select(String[] ids, Statement selectExpression,
            boolean useExactMatch) throws TVCException;

    public DataSelectList select(String[] ids, Statement selectExpression)
            throws TVCException;

    /**
     * Like the batch select, but each DataSelect goes into a map keyed by object id. The forms
     * with dest take the map to use.
     */
    public Map<String, DataSelect> selectToMap(String[] ids,
            Statement[] selectExpressions, boolean useExactMatch,
            Map<String, DataSelect> dest) throws TVCException;

    public Map<String, DataSelect> selectToMap(String[] ids,
            Statement[] selectExpressions, boolean useExactMatch)
            throws TVCException;

    /**
     * 
     * @param ids
     * @param selectExpressions
     * @param dest
     * @return A Map containing ObjectId and DataSelect objects, which holds the select expressions of the original match as getSelectValue (or getSelectValues)
     * @throws TVCException
     */
    public Map<String, DataSelect> selectToMap(String[] ids,
            Statement[] selectExpressions, Map<String, DataSelect> dest)
            throws TVCException;

    /**
     * 
     * @param ids
     * @param selectExpressions
     * @return A Map containing ObjectId and DataSelect objects, which holds the select expressions of the original match as getSelectValue (or getSelectValues)
     * @throws TVCException
     */
    public Map<String, DataSelect> selectToMap(String[] ids,
            Statement[] selectExpressions) throws TVCException;

    /**
     * Selects a statement for the given ids and collects the results as
     * String values in a map.
     * 
     * @param ids
     * @param selectExpressions
     * @param isJava
     * @param dest
     * @return A {@link Map} of &lt;{@link String}, {@link String}&gt;
     * @throws TVCException
     */
    public Map<String, String> selectToValueMap(String[] ids,
            Statement selectExpressions, boolean isJava,
            Map<String, String> dest) throws TVCException;
}
