/*
 * Holds one string value with modified and stale flags: setValue marks a real change as modified,
 * valueUpdated stores a value and clears both flags, and setStale marks the value outdated.
 */
package com.lantato.tvc.core.db.domain;

import com.lantato.tvc.commons.lang.ObjectUtils;

import java.io.Serializable;

class Value implements Serializable {
	
	private static final long serialVersionUID = 1L;
	private String value;
	private boolean modified;
	private boolean stale;


	public Value() {}

	public Value(String value) {
		this.value = value;
	}
	
	
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		// A stale value counts as changed even when the text is equal; after setStale,
		// setValue("a") on "a" still sets modified.
		if(this.stale || !ObjectUtils.equals(this.value, value)) {
			this.modified = true;
			this.stale = false;
			this.value = value;
		}
	}
	
	public void valueUpdated(String value) {
		this.stale = false;
		this.modified = false;
		this.value = value;
	}

	public boolean isModified() {
		return modified;
	}
	
	public void unsetModified() {
		this.modified = false;
	}
	
	public boolean isStale() {
		return stale;
	}
	
	public void setStale() {
		this.modified = false;
		this.stale = true;
	}
	
	public void unsetStale() {
		this.stale = false;
	}
	
	@Override
	public String toString() {
		return value;
	}
}
