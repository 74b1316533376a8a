/*
 * Splits a table's rows into a tree of groups following a tree of group definitions. The table is
 * first validated with a temporary filter naming the columns the definitions use; then a Chain
 * walks the definitions with a stack of levels, each holding the groups found among one set of
 * rows. Each root definition groups the provider's rows, and each child definition regroups the
 * rows of every group one level down, attaching the new groups as children.
 */
package com.lantato.tvc.core.table.group;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.gui.table.CellValue;
import com.lantato.tvc.core.gui.table.Column;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.core.table.TableDataProvider;
import com.lantato.tvc.core.table.VisibleTableDataFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

public class GroupBuilder {

	/**
	 * The filter's accept lets every row through; it only reports through isUsing the columns used
	 * by any definition or its descendants, and it is removed in finally even when validation
	 * fails.
	 */
	private void ensureDataIsRetreived(TableBean<? extends TableData> table, GroupDefs groups) 
		throws TVCException {
		
		GroupFilter filter = new GroupFilter(groups);
		try {
			table.addVisibleTableDataFilter(filter);
			table.validate(table.getEnv());
		} finally {
			table.removeVisibleTableDataFilter(filter);
		}
		
	}
	
	public <T extends TableData> Group[] build(TableBean<T> table, GroupDefs groups) 
		throws TVCException {
		return build(table, new TableDataProvider.Visible(table), groups);
	}
	
	public Group[] build(TableBean<? extends TableData> table, TableDataProvider<? extends TableData> provider, GroupDefs groups)
		throws TVCException {
	
		if (table == null) throw new NullPointerException();
		if (provider == null) throw new NullPointerException();
		
		// Null or empty definitions return an empty array without validating the table.
		if (groups == null || groups.isEmpty()) return new Group[0];
	
		ensureDataIsRetreived(table, groups);
		
		Chain chain = new Chain(table, provider);
		chain.process(groups); 
		return chain.getGroups();
		
	}
	
	private static class GroupFilter implements VisibleTableDataFilter {
		
		private final GroupDefs groups;

		public GroupFilter(GroupDefs groups) {
			this.groups = groups;
		}

		public boolean isUsing(TableBean<? extends TableData> table, Column c) {
			if (groups == null || groups.isEmpty()) return false;
			Iterator<GroupDef> itr = groups.iterator();
			while (itr.hasNext()) {
				GroupDef d = itr.next();
				if (d.isUsingColumn(table, c)) return true;
			}
			return false;
		}

		public boolean accept(TableData data) {
			return true;
		}
		
	}
	
	/**
	 * Builds the groups with a stack of levels: the bottom level holds the top-level groups of one
	 * root definition, and
	 * each pushed level holds the subgroups of one parent group.
	 */
	private static class Chain implements BuildInput {
		
		private final TableBean<? extends TableData> table;
		
		private final TableDataProvider<? extends TableData> provider;
		
		private final Stack<Level> levels;
		
		private final List<Group> roots = new ArrayList<Group>();
		
		public Chain(TableBean<? extends TableData> table, TableDataProvider<? extends TableData> provider) {
			this.levels = new Stack<Level>();
			this.table = table;
			this.provider = provider;
		}
		
		/**
		 * Once processing ends the top-level groups of every root definition have been
		 * collected, so this returns the top-level groups.
		 */
		public Group[] getGroups() {
			return roots.toArray(new Group[roots.size()]);
		}
		
		/**
		 * Each root definition starts from a fresh level over the provider's rows; after its build
		 * that level is popped and its groups join the roots.
		 */
		public void process(GroupDefs groups) {
			Iterator<GroupDef> i = groups.iterator();
			while (i.hasNext()) {
				GroupDef def = i.next();
				newLevel(provider);
				def.build(this);
				roots.addAll(Arrays.asList(levels.pop().groups()));
			}	
		}
		
		/**
		 * GroupNode rows are not grouped, and a null id leaves the row out of every group at this
		 * level; the first row with a given id creates its group.
		 */
		public void handle(GroupDef def, CellValue value, TableData data) {
			if (data instanceof GroupNode) return;
			GroupID groupId = def.getGroupId(data, value);
			if (groupId != null) {
				current().getGroup(groupId, def).add(data);
			}
		}
		
		public TableBean<? extends TableData> getTableBean() {
			return table;
		}
		
		public Iterator<? extends TableData> getTableData() {
			return current().getProvider().getTableData();
		}
		
		/**
		 * Example: definitions Type then State, rows A (Part, Released), B (Part, Draft), C (Doc,
		 * Released); if the mapper gives one id per distinct value, the root level holds Part {A,
		 * B} and Doc {C}, then State regroups Part's rows into Released {A} and Draft {B}, which
		 * become Part's children.
		 */
		public void doNext(Iterator<GroupDef> groupDefs) {
			if (!groupDefs.hasNext()) return;
			while (groupDefs.hasNext()) {
				GroupDef def = groupDefs.next();
				// Nested builds only touch levels pushed above this one, so this map is not
				// changed while it is iterated; after endLevel pops, current() is again this
				// level.
				Iterator<Group> groups = current().map.values().iterator();
				while (groups.hasNext()) {
					Group group = groups.next();
					try {
						// endLevel runs in finally so the pushed level is always popped and the
						// stack stays aligned with the recursion.
						newLevel(new GroupTableDataProvider(group));
						def.build(this);
					} finally {
						endLevel(group);
					}
				}
			}
		}
		
		private void newLevel(TableDataProvider<? extends TableData> p) {
			levels.push(new Level(p));
		}
		
		private void endLevel(Group parent) {
			Level previous = levels.pop();
			Group[] childrens = previous.groups();
			for (Group children : childrens) {
				parent.add(children);
			}
		}
		
		private Level current() {
			return levels.peek();
		}
		
		private static class Level {
			
			private final Map<GroupID, Group> map;
			
			private final TableDataProvider<? extends TableData> provider;

			private Level(TableDataProvider<? extends TableData> provider) {
				this.map = new HashMap<GroupID, Group>();
				this.provider = provider;
			}
			
			public TableDataProvider<? extends TableData> getProvider() {
				return provider;
			}
			
			public Group[] groups() {
				Collection<Group> c = map.values();
				return c.toArray(new Group[c.size()]);
			}
			
			public Group getGroup(GroupID id, GroupDef def) {
				Group group = map.get(id);
				if (group == null) {
					group = new Group(def, id);
					map.put(id, group);
				}
				return group;
			}
			
		}
		
		private static class GroupTableDataProvider 
			implements TableDataProvider<TableData> {
		
			private final Group group;
			
			private GroupTableDataProvider(Group group) {
				this.group = group;
			}
			
			public Iterator<TableData> getTableData() {
				return group.getTableData();
			}
			
		}
		
	}
		
}
