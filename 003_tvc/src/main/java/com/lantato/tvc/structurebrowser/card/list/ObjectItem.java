package com.lantato.tvc.structurebrowser.card.list;

/**
 * A list item standing for an object, known by its id.
 */
public class ObjectItem extends Item {

	/**
	 * Null until set; the item does not check the id.
	 */
	private String objectId;

	public String getObjectId() {
		return objectId;
	}

	public void setObjectId(String objectId) {
		this.objectId = objectId;
	}
}
