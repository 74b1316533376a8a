package com.lantato.tvc.core.db.util.selection;

import com.lantato.tvc.core.TVCException;

import matrix.db.BusinessObject;
import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;
import matrix.db.Relationship;
import matrix.db.RelationshipWithSelect;
import matrix.db.RelationshipWithSelectList;

/**
 * Interface for the definition of a SELECT
 * 
 * 
 */
public interface Selection extends SelectSupport {

	/**
	 * Copies the selection.
	 * 
	 * @return A copy of the selection.
	 */
	public Selection copy() throws TVCException;

	/**
	 * Obtains a new BusinessObjectWithSelect from the supplied business object.
	 * 
	 * @param bo The BusinessObject to get the BusinessObjectWithSelect for.
	 * @return The new BusinessObjectWithSelect.
	 * @throws TVCException If failure occurs during processing.
	 */
	public BusinessObjectWithSelect getBusinessObjectSelect(BusinessObject bo) throws TVCException ;

	/**
	 * Obtains a new BusinessObjectWithSelect from the supplied object id.
	 * 
	 * @param objectId The id of the BusinessObject to get the BusinessObjectWithSelect for.
	 * @return The new BusinessObjectWithSelect.
	 * @throws TVCException If failure occurs during processing.
	 */
	public BusinessObjectWithSelect getBusinessObjectSelect(String objectId) throws TVCException;
	
	/**
	 * Obtains a new BusinessObjectWithSelectList from the supplied object ids.
	 * 
	 * @param ids The ids of the BusinessObjects to get the BusinessObjectWithSelectList for.
	 * @return The new BusinessObjectWithSelectList.
	 * @throws TVCException If failure occurs during processing.
	 */
	public BusinessObjectWithSelectList getBusinessObjectSelect(String[] ids) throws TVCException;
	
	/**
	 * Obtains a new RelationshipWithSelect from the supplied relationship.
	 * 
	 * @param rel The Relationship to get the RelationshipWithSelect for.
	 * @return The new RelationshipWithSelect.
	 * @throws TVCException If failure occurs during processing.
	 */
	public RelationshipWithSelect getRelationshipSelect(Relationship rel) throws TVCException ;

	/**
	 * Obtains a new RelationshipWithSelect from the supplied relationship id.
	 * 
	 * @param relId The id of the Relationship to get the RelationshipWithSelect for.
	 * @return The new RelationshipWithSelect.
	 * @throws TVCException If failure occurs during processing.
	 */
	public RelationshipWithSelect getRelationshipSelect(String relId) throws TVCException;
	
	/**
	 * Obtains a new RelationshipWithSelectList from the supplied relationship ids.
	 * 
	 * @param ids The ids of the Relationships to get the RelationshipWithSelectList for.
	 * @return The new RelationshipWithSelectList.
	 * @throws TVCException If failure occurs during processing.
	 */
	public RelationshipWithSelectList getRelationshipSelect(String[] ids) throws TVCException;

}
