/*
 * Accepts a child group definition and returns the definition added.
 */
package com.lantato.tvc.core.table.group;

public interface GroupDefHolder {

	public GroupDef add(GroupDef def);
	
}
