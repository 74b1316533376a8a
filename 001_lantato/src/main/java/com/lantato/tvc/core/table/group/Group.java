package com.lantato.tvc.core.table.group;

import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.core.util.IteratorUtils2;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The <code>Group</code> class represents a single group, identified by 
 * {@link #getGroupId()}.
 */
public class Group {
	
	/**
	 * Equality and the hash code depend on the id alone, so in a set two groups with the same id
	 * count as one.
	 */
	private final GroupID groupId;
	
	private final GroupDef def;
	
	private Set<TableData> tableData;
	
	private Set<Group> children;
	
	private Group parent;

	/**
	 * 
	 * @param def the GroupDef for this <code>Group</code>
	 * @param groupId the id of this Group
	 * @throws NullPointerException if any parameter is null
	 */
	public Group(GroupDef def, GroupID groupId) {
		if (def == null) throw new NullPointerException();
		if (groupId == null) throw new NullPointerException();
		this.def = def;
		this.groupId = groupId;
	}
	
	public GroupDef getGroupDef() {
		return def;
	}
	
	public Group getParent() {
		return parent;
	}
	
	public boolean hasParent() {
		return (getParent() != null);
	}
	
	/**
	 * A child can have only one parent, and cycles are refused: the walk up from this group fails
	 * if it reaches the child.
	 */
	public void add(Group child) {
		if (child == null) throw new NullPointerException();
		if (child.parent != null) throw new IllegalArgumentException("child already added to other group");
		for (Group ancestor = this; ancestor != null; ancestor = ancestor.getParent()) {
			if (ancestor == child) throw new IllegalArgumentException("circular reference");
		}
		// Children are held in a HashSet, so their order is not fixed and a child with an id
		// already present is not added again.
		if (children == null) children = new HashSet<Group>();
		children.add(child);
		child.parent = this;
	}
	
	public Iterator<Group> getChildren() {
		if (children == null) return IteratorUtils2.emptyIterator();
		return children.iterator();
	}
	
	/**
	 * 
	 * @return the id of this <code>Group</code>
	 */
	public GroupID getGroupId() {
		return groupId;
	}
	
	/**
	 * Adds the specified table data to this group.
	 * 
	 * @param data the data to be added
	 */
	public void add(TableData data) {
		// The set is created on first use; adding the same data twice counts it once.
		if (tableData == null) tableData = new HashSet<TableData>();
		tableData.add(data);
	}
	
	/**
	 * Returns all table data in this group. 
	 * 
	 * @return an iterator containing all table data in this group
	 */
	public Iterator<TableData> getTableData() {
		if (tableData == null) return IteratorUtils2.emptyIterator();
		return tableData.iterator();
	}
	
	/**
	 * Returns the number of table data which is part of this group.
	 * 
	 * @return the number of table data which is part of this group
	 */
	public int getCount() {
		if (tableData == null) return 0;
		return tableData.size();
	}
	
	/**
	 * Returns <code>true</code> if {@link #getCount()} return zero.
	 * 
	 * @return do this <code>Group</code> have any table data?
	 */
	public boolean isEmpty() {
		return (tableData == null || tableData.isEmpty());
	}
	
	public int hashCode() {
		return groupId.hashCode();
	}
	
	public boolean equals(Object o) {
		if (!(o instanceof Group)) return false;
		return ((Group)o).groupId.equals(this.groupId);
	}
	
}
