/*
 * Ordered collection of AttributeTO entries, kept in insertion order until sort is called. Lookups
 * scan the list and return the first match. getAttributeList converts the entries into a matrix
 * AttributeList and leaves hidden ones out unless asked.
 */
package com.lantato.tvc.core.db.domain.to;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import matrix.db.Attribute;
import matrix.db.AttributeList;
import matrix.db.AttributeType;

public class AttributesTO implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	private final List<AttributeTO> attributes = new ArrayList<AttributeTO>();
	
	
	public void add(AttributeTO attribute) {
		attributes.add(attribute);
	}
	
	public Iterator<AttributeTO> getAttributes() {
		return this.attributes.iterator();
	}
	
	public AttributeList getAttributeList() {
		return getAttributeList(false);
	}
	
	/**
	 * With all false, hidden attributes are skipped; each kept entry becomes an Attribute built
	 * from its name and value.
	 */
	public AttributeList getAttributeList(boolean all) {
		AttributeList al = new AttributeList();
		Iterator<AttributeTO> itr = getAttributes();
		while(itr.hasNext()) {
			AttributeTO a = itr.next();
			if(!all && a.isHidden()) {
				continue;
			}
			al.addElement(new Attribute(new AttributeType(a.getName()), a.getValue()));
		}
		return al;
	}
	
	/**
	 * Matches only the symbolic name; a null id returns null without scanning.
	 */
	public AttributeTO getById(String id) {
		if(id == null) {
			return null;
		}
		Iterator<AttributeTO> itr = getAttributes();
		while(itr.hasNext()) {
			AttributeTO a = itr.next();
            if(id.equals(a.getSymbolicName())) {
            	return a;
            }
		}
		return null;
	}
	
	/**
	 * Accepts either the plain name or the symbolic name, so a lookup by either form finds the
	 * same entry.
	 */
	public AttributeTO getByName(String name) {
		if(name != null) {
			Iterator<AttributeTO> itr = getAttributes();
			while(itr.hasNext()) {
				AttributeTO a = itr.next();
	            if(name.equals(a.getName()) || name.equals(a.getSymbolicName())) {
	            	return a;
	            }
			}
		}
		return null;
	}
		
	/**
	 * Sort after localized name.
	 */
	public void sort() {
		Collections.sort(this.attributes);
	}
}
