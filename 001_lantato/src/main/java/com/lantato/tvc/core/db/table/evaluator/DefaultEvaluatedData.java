/*
 * Holds the per-row view given to evaluators: the selected-data maps keyed by object and
 * relationship id stay fixed for the evaluation, while the package-private setCurrent methods move
 * a cursor over rows. The first setCurrent sets the current row, its table entry and the selected
 * object and relationship data for that row. The row identity getters read from that Row, so
 * setCurrent must run before them. The JPO value is set by the other overload and keeps its last
 * value until it is replaced.
 */
package com.lantato.tvc.core.db.table.evaluator;

import com.lantato.tvc.core.db.AccessMask;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.table.Row;
import com.lantato.tvc.core.gui.table.TableClient;

import java.util.Map;

/**
 * Default implementation of EvaluatedData.
 */
public class DefaultEvaluatedData implements EvaluatedData {

	private final TableClient table;
	private final Environment env;
	private final Map<String, SelectedData> busMap;
	private final Map<String, SelectedData> relMap;
	private TableClient.Entry entry; 
	private SelectedData objectData;
	private SelectedData relData;
	private Object jpoValue;
	
	// Access to Row is needed to get objectId, etc.
	private Row row;

	public DefaultEvaluatedData(TableClient table, Environment env, Map<String, SelectedData> busMap, Map<String, SelectedData> relMap) {
		this.table = table;
		this.env = env;
		this.busMap = busMap;
		this.relMap = relMap;
	}

	public TableClient getClient() {
		return table;
	}
	
	void setCurrent(SelectedData busData, SelectedData relData, Row row, TableClient.Entry entry) {
		// A null input is replaced by the NullSelectedData instance, so the no-argument
		// getObjectData and getRelationshipData return a non-null value once setCurrent has run.
		this.relData = (relData!=null)? relData : NullSelectedData.getInstance();
		this.objectData = (busData!=null)? busData : NullSelectedData.getInstance();
		this.row = row;
		this.entry = entry;
	}
	
	void setCurrent(Object jpoValue) {
		this.jpoValue = jpoValue;
	}
	
	public boolean wasReadOnlyEvaluation() {
		return table.isReadOnly();
	}

	public SelectedData getObjectData() {
		return objectData;
	}
	
	public SelectedData getRelationshipData() {
		return relData;
	}
	
	/**
	 * Looks the id up in busMap and returns null when the id is absent; unlike the no-argument
	 * getter, there is no NullSelectedData fallback.
	 */
	public SelectedData getObjectData(String objectId) {
		return busMap.get(objectId);
	}
	
	public SelectedData getRelationshipData(String relationshipId) {
		return relMap.get(relationshipId);
	}
	
	@Deprecated
	public String getAccessMask(String objectId) {
		return null;
	}
	
	public Environment getEnv() {
		return env;
	}
	
	public Object getJPOValue() {
		return jpoValue;
	}
	
	public String getObjectId() {
		return row.getObjectId();
	}
	
	public String getObjectType() {
		return row.getObjectType();
	}
	
	public String getObjectName() {
		return row.getObjectName();
	}
	
	public String getObjectRevision() {
		return row.getObjectRevision();
	}
	
	public String getObjectState() {
		return row.getObjectState();
	}
	
	public String getObjectPolicy() {
		return row.getObjectPolicy();
	}
	
	public String getRelationshipId() {
		return row.getRelationshipId();
	}
	
	public String getRelationshipType() {
		return row.getRelationshipType();
	}
	
	@Deprecated
	public AccessMask getObjectAccessMask() {
		// Access mask is not included in evaluator mechanism.
		return AccessMask.NO_ACCESS;
	}
	
	public TableClient.Entry getEntry() {
		return entry;
	}
	
}
