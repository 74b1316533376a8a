package com.lantato.tvc.core.db.util.query;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.util.selection.SelectSupport;

import java.util.List;

import matrix.db.BusinessObjectWithSelectList;

/**
 * Interface for query.
 * 
 */
public interface Query extends SelectSupport {

	/**
	 * Adds a name to the query.
	 * 
	 * @param name The name expression.
	 */
	public void addName(String name);

	/**
	 * Adds an owner to the query.
	 * 
	 * @param owner The owner expression.
	 */
	public void addOwner(String owner);
	/**
	 * Adds an revision to the query.
	 * 
	 * @param revision The revision expression.
	 */
	public void addRevision(String revision);

	/**
	 * Adds a type to the query
	 * 
	 * @param type The type expression to add.
	 * @throws TVCException If failure occurs.
	 */
	public void addType(String type) throws TVCException;
	
	/**
	 * Adds a vault to the query
	 * 
	 * @param vault The vault expression to add.
	 * @throws TVCException If failure occurs.
	 */
	public void addVault(String vault) throws TVCException;

	/**
	 * Copies the query.
	 * 
	 * @return A copy of the query.
	 */
	public Query copy() throws TVCException;
	
	/**
	 * Evaluates the query.
	 * 
	 * @return A BusinessObjectWithSelectList.
	 * @throws TVCException If failure occurs during processing.
	 */
	public BusinessObjectWithSelectList evaluate() throws TVCException;

	/**
	 * Obtains the query resultset size limit.
	 * 
	 * @return An integer representing the limit.
	 */
	public int getLimit();
	/**
	 * Obtains the name expression.
	 * 
	 * @return The name expression.
	 */
	public String getName();

	/**
	 * Obtains the list of names.
	 * 
	 * @return The list of names.
	 */
	public List<String> getNames();
	
	/**
	 * Obtains the owner expression.
	 * 
	 * @return The owner expression.
	 */
	public String getOwner();
	
	/**
	 * Obtains the list of owners.
	 * 
	 * @return The list of owners.
	 */
	public List<String> getOwners();
	
	/**
	 * Obtains the revision expression.
	 * 
	 * @return The revision expression.
	 */
	public String getRevision();
	
	/**
	 * Obtains the list of revisions.
	 * 
	 * @return The list of revisions.
	 */
	public List<String> getRevisions();
	
	/**
	 * Obtains the type expression.
	 * 
	 * @return The type expression.
	 */
	public String getType();

	/**
	 * Obtains the list of types.
	 * 
	 * @return The list of types.
	 */
	public List<String> getTypes();
	
	/**
	 * Obtains the vault expression.
	 * 
	 * @return The vault expression.
	 */
	public String getVault();

	/**
	 * Obtains the list of vaults.
	 * 
	 * @return The list of vaults.
	 */
	public List<String> getVaults();
	
	/**
	 * Obtains the where expression.
	 * 
	 * @return The where expression.
	 */
	public String getWhere();
	
	/**
	 * Obtains the where expression substitutes.
	 * 
	 * @return The where expression substitutes.
	 */
	public String[] getWhereSubstitutes();
	
	/**
	 * Checks the expand type flag of the Query.
	 * 
	 * @return True if the query will expand its types, false otherwise.
	 */
	public boolean isExpandType();

	/**
	 * Sets the expand type flag for the Query.
	 * 
	 * @param expandType The new expand type flag.
	 */
	public void setExpandType(boolean expandType);
	
	/**
	 * Sets the query resultset size limit.
	 * 
	 * @param limit The limit to use.
	 */
	public void setLimit(int limit);
	
	/**
	 * Sets the where expression.
	 * 
	 * @param where The where expression.
	 */
	public void setWhere(String where);
	
	/**
	 * Sets a wheresubsstitute for the Query, the substitute
	 * is replaced with the wherematch during parsing the expression.
	 * 
	 * @param index The index to set.
	 * @param value The value of the substitute.
	 */
	public void setWhereSubstitute(int index, String value) ;

}
