package com.lantato.tvc.core.db.util.selection;

import java.util.List;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.RelationshipWithSelect;
import matrix.util.StringList;

/**
 * Interface for select support
 * 
 * 
 */
public interface SelectSupport {

	/**
	 * Obtains the select data for the supplied object.
	 * 
	 * @param bows The object to get the select data from.
	 * @param selectKey The select key to get the value of.
	 * @return The value of the select key for the object.
	 */
	public String getSelectData(BusinessObjectWithSelect bows, String selectKey);

	/**
	 * Obtains the select data for the supplied relationship.
	 * 
	 * @param rws The relationship to get the select data from.
	 * @param selectKey The select key to get the value of.
	 * @return The value of the select key for the relationship.
	 */
	public String getSelectData(RelationshipWithSelect rws, String selectKey);

	/**
	 * Obtains the select data for the supplied object.
	 * 
	 * @param bows The object to get the select data from.
	 * @param selectKey The select key to get the value of.
	 * @return The value of the select key for the object.
	 */
	public StringList getSelectDataList(BusinessObjectWithSelect bows, String selectKey);

	/**
	 * Obtains the select data for the supplied relationship.
	 * 
	 * @param rws The relationship to get the select data from.
	 * @param selectKey The select key to get the value of.
	 * @return The value of the select key for the relationship.
	 */
	public StringList getSelectDataList(RelationshipWithSelect rws, String selectKey);

	/**
	 * Obtains the select data for the supplied object.
	 * 
	 * @param bows The object to get the select data from.
	 * @param selectAlias The select alias to get the value of.
	 * @return The value of the select key for the object.
	 */
	public StringList getSelectDataListWithAlias(BusinessObjectWithSelect bows, String selectAlias);

	/**
	 * Obtains the select data for the supplied relationship.
	 * 
	 * @param rws The relationship to get the select data from.
	 * @param selectAlias The select alias to get the value of.
	 * @return The value of the select key for the relationship.
	 */
	public StringList getSelectDataListWithAlias(RelationshipWithSelect rws, String selectAlias);

	/**
	 * Obtains the select data for the supplied object.
	 * 
	 * @param bows The object to get the select data from.
	 * @param selectId The id of the Select to get the data for.
	 * @return The value of the select key for the object.
	 */
	public StringList getSelectDataListWithId(BusinessObjectWithSelect bows, int selectId);

	/**
	 * Obtains the select data for the supplied relationship.
	 * 
	 * @param rws The relationship to get the select data from.
	 * @param selectId The id of the Select to get the data for.
	 * @return The value of the select key for the relationship.
	 */
	public StringList getSelectDataListWithId(RelationshipWithSelect rws, int selectId);

	/**
	 * Obtains the select data for the supplied object.
	 * 
	 * @param bows The object to get the select data from.
	 * @param selectAlias The select key to get the value of.
	 * @return The value of the select key for the object.
	 */
	public String getSelectDataWithAlias(BusinessObjectWithSelect bows, String selectAlias);

	/**
	 * Obtains the select data for the supplied relationship.
	 * 
	 * @param rws The relationship to get the select data from.
	 * @param selectAlias The select key to get the value of.
	 * @return The value of the select key for the relationship.
	 */
	public String getSelectDataWithAlias(RelationshipWithSelect rws, String selectAlias);

	/**
	 * Obtains the select data for the supplied object.
	 * 
	 * @param bows The object to get the select data from.
	 * @param selectId The id of the Select to get the data for.
	 * @return The value of the select key for the object.
	 */
	public String getSelectDataWithId(BusinessObjectWithSelect bows, int selectId);

	/**
	 * Obtains the select data for the supplied relationship.
	 * 
	 * @param rws The relationship to get the select data from.
	 * @param selectId The id of the Select to get the data for.
	 * @return The value of the select key for the relationship.
	 */
	public String getSelectDataWithId(RelationshipWithSelect rws, int selectId);

	/**
	 * Obtains the select keys.
	 * 
	 * @return A StringList of Select keys.
	 */
	public StringList getSelectKeys();

	/**
	 * Obtains the list of Selects.
	 * 
	 * @return The list of Selects.
	 */
	public List<Select> getSelectList();

	/**
	 * Obtains the complete Select with the supplied alias.
	 * 
	 * @param selectAlias The alias of the key to get the Select for.
	 * @return The Select with the supplied alias; null if no Select is found for any reason.
	 */
	public Select getSelectWithAlias(String selectAlias);

	/**
	 * Obtains the complete Select with the supplied id.
	 * 
	 * @param id The id of the Select to get.
	 * @return The Select with the supplied id; null if the Select id is invalid.
	 */
	public Select getSelectWithId(int id);
	
}
