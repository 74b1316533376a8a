/*
 * Read-only view of one evaluated row: its identity values, the selected object and relationship
 * data for that row, lookups of selected data by id, and the environment, JPO value and table
 * entry.
 */
package com.lantato.tvc.core.db.table.evaluator;

import com.lantato.tvc.core.db.AccessMask;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.table.TableClient;

/**
 * Tuple containing all the evaluated data.
 * 
 */
public interface EvaluatedData {

    Environment getEnv();
    
	/**
	 * Returns true if the evaluation was read-only.
	 */
	boolean wasReadOnlyEvaluation();
	
	String getObjectId();

	String getObjectType();

	String getObjectName();

	String getObjectRevision();
	
	String getObjectState();
	
	String getObjectPolicy();
	
	@Deprecated
	AccessMask getObjectAccessMask();
	
	String getRelationshipId();
	
	String getRelationshipType();
	
	Object getJPOValue();
	
	SelectedData getObjectData();
	
	SelectedData getRelationshipData();
	
	@Deprecated
	String getAccessMask(String oid);
	
	SelectedData getObjectData(String objectId);
	
	SelectedData getRelationshipData(String relationshipId);
	
	TableClient.Entry getEntry();

}
