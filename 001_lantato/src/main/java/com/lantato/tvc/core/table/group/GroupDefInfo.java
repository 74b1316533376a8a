/*
 * Snapshot of a group definition's column name, label and group name, with a blank label replaced
 * by the group name; create collects one per depth from a group tree.
 */
package com.lantato.tvc.core.table.group;

import com.lantato.tvc.core.util.StringUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public final class GroupDefInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private final String columnName;
	
	private final String columnLabel;
	
	private final String groupName;
	
	public GroupDefInfo(GroupDef def) {
		this.columnName = def.getColumnName();
		this.groupName = def.getGroupName();
		String columnLabel = def.getColumnLabel();
		if (StringUtils.isOnlyWhitespaceOrEmpty(columnLabel)) {
			columnLabel = groupName;
		}
		this.columnLabel = columnLabel;
	}
	
	public String getColumnName() {
		return columnName;
	}
	
	public String getColumnLabel() {
		return columnLabel;
	}
	
	public String getGroupName() {
		return groupName;
	}
	
	/**
	 * The TreeMap keys are definition levels, so the first group met at each depth decides its
	 * info and the array comes out in ascending level order, roots first.
	 */
	public static GroupDefInfo[] create(Group[] groups) {
		Map<Integer, GroupDefInfo> m = new TreeMap<Integer, GroupDefInfo>();
		for (Group group : groups) {
			create(m, group);
		}
		return m.values().toArray(new GroupDefInfo[m.size()]);
	}
	
	private static void create(Map<Integer, GroupDefInfo> m, Group g) {
		GroupDef d = g.getGroupDef();
		Integer key = d.getLevel();
		if (!m.containsKey(key)) {
			m.put(key, new GroupDefInfo(d));
		}
		Iterator<Group> itr = g.getChildren();
		while (itr.hasNext()) {
			create(m, itr.next());
		}
	}

}
