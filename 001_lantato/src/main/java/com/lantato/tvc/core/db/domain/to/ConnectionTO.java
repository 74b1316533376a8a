/*
 * Immutable transfer object for one connection: its id, the ids of its from and to ends, its type
 * and its attributes.
 */
package com.lantato.tvc.core.db.domain.to;

import java.io.Serializable;

public class ConnectionTO implements Serializable, Comparable<ConnectionTO> {

	private static final long serialVersionUID = 1L;

	private final String id;
	private final String fromId;
	private final String toId;
	private final String type;
	private final AttributesTO attributes;
	
	public ConnectionTO(String id, String fromId, String toId, String type, AttributesTO attributes) {
		this.id = id;
		this.fromId = fromId;
		this.toId = toId;
		this.type = type;
		this.attributes = attributes;
	}
		
	public String getId() {
		return this.id;
	}
	
	public String getFromId() {
		return this.fromId;
	}
	
	public String getToId() {
		return this.toId;
	}
	
	public String getType() {
		return this.type;
	}
	
	public AttributesTO getAttributes() {
		return this.attributes;
	}

	/**
	 * Orders by type, then from id, then to id. The connection id plays no part, so two
	 * connections of one type between the same ends compare equal. A null argument returns -1.
	 */
	@Override
	public int compareTo(ConnectionTO c) {
		if(c == null) {
			return -1;
		}
		int i = this.type.compareTo(c.type);
		if(i == 0) {
			i = this.fromId.compareTo(c.fromId);
			if(i == 0) {
				i = this.toId.compareTo(c.toId);
			}
		}
		return i;
	}
	
	@Override
	public boolean equals(Object o) {
		if(o == null) {
			return false;
		}
		// Any ConnectionTO subclass is accepted here.
		if(!ConnectionTO.class.isAssignableFrom(o.getClass())) {
			return false;
		}
		return compareTo((ConnectionTO)o) == 0;
	}
	
	@Override
	public int hashCode() {
		// Without an id, the identity hash is used.
		if(this.id != null) {
			return this.id.hashCode();
		}
		return super.hashCode();
	}
}
