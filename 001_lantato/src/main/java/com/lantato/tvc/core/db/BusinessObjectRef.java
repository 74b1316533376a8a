package com.lantato.tvc.core.db;

/**
 * Reference to a business object that has been created: its object id and the type, name,
 * revision, policy and vault it was created with.
 */
public class BusinessObjectRef {

	/**
	 * Every field starts null, and the setters take any value without checks.
	 */
	private String objectId;
	private String type;
	private String name;
	private String revision;
	private String policy;
	private String vault;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRevision() {
		return revision;
	}

	public void setRevision(String revision) {
		this.revision = revision;
	}

	public void setPolicy(String policy) {
		this.policy = policy;
	}

	public void setVault(String vault) {
		this.vault = vault;
	}
}
