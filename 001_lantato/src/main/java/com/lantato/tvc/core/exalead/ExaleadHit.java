/*
 * One search hit, identified by the object id taken from the hit, with its facet groups kept by
 * path.
 */
package com.lantato.tvc.core.exalead;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ExaleadHit {
	
	private final String oid;
	private final Map<String, ExaleadCategoryGroup> categoryGroups;
	
	public ExaleadHit(String oid) {
		categoryGroups		= new HashMap<String, ExaleadCategoryGroup>();
		this.oid			= oid;
	}
	
	public Collection<ExaleadCategoryGroup> getCategoryGroups() {
		return categoryGroups.values();
	}
	
	public void addGroup(ExaleadCategoryGroup group) {
		// A group whose path is already present replaces the earlier one; getCategoryGroups
		// returns the map's live values in no set order.
		categoryGroups.put(group.getPath(), group);
	}
	
	public ExaleadCategoryGroup getGroup(String path) {
		return categoryGroups.get(path);
	}
	
	public String getOid() {
		return oid;
	}

}
