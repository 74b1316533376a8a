package com.lantato.tvc.core.table.group;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The top-level group definitions a table is grouped by, in the order they were added; nested
 * definitions hang below them (see {@link GroupDef#add(GroupDef)}).
 */
public class GroupDefs implements GroupDefHolder {
	
	private final List<GroupDef> defs = new ArrayList<GroupDef>();
	
	/**
	 * Returns the definition given, so nested ones can be added to it in the same expression.
	 */
	public GroupDef add(GroupDef def) {
		defs.add(def);
		return def;
	}
	
	public boolean isEmpty() {
		return defs.isEmpty();
	}
	
	public Iterator<GroupDef> iterator() {
		return defs.iterator();
	}
	
}
