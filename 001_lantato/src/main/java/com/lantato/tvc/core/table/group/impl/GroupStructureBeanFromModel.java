/*
 * Builds a grouped tree view over either a flat table bean or a structure bean. A GroupModel wraps
 * the source's column model, runs a GroupBuilder over the source with the given group definitions,
 * serves the resulting groups as tree roots, and hands cell reads and writes back to the source
 * model. The constructor copies settings, page config and headers from the passed source, then
 * calls regroup before setting the initial expansion mode and validating. Group objects become
 * GroupNodeImpl nodes; every other row becomes a node that cannot expand. Group rows show empty
 * values and refuse edits, and sorting wraps the inherited comparator in a GroupNodeComparator.
 */
package com.lantato.tvc.core.table.group.impl;

import com.lantato.tvc.commons.collections.IteratorUtils;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.gui.page.PageConfig;
import com.lantato.tvc.core.gui.table.RangeValue;
import com.lantato.tvc.core.gui.table.render.CellRenderer;
import com.lantato.tvc.core.structure.ExpansionMode;
import com.lantato.tvc.core.structure.StructureBeanNode;
import com.lantato.tvc.core.structure.model.AbstractTreeTableModel;
import com.lantato.tvc.core.structure.model.StructureBeanWithModel;
import com.lantato.tvc.core.structure.model.StructureBeanWithModelImpl;
import com.lantato.tvc.core.structure.model.StructureNode;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableBeanProxy;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.core.table.TableUtils;
import com.lantato.tvc.core.table.group.Group;
import com.lantato.tvc.core.table.group.GroupBuilder;
import com.lantato.tvc.core.table.group.GroupDefInfo;
import com.lantato.tvc.core.table.group.GroupDefs;
import com.lantato.tvc.core.table.group.GroupID;
import com.lantato.tvc.core.table.group.GroupNode;
import com.lantato.tvc.core.table.group.GroupNodeComparator;
import com.lantato.tvc.core.table.group.GroupStructureBean;
import com.lantato.tvc.core.table.group.GroupUtils;
import com.lantato.tvc.core.table.group.GroupableTableBean;
import com.lantato.tvc.core.table.model.TableBeanWithModel;
import com.lantato.tvc.core.table.model.TableColumnModel;
import com.lantato.tvc.core.table.model.TableRowImpl;
import com.lantato.tvc.core.util.IteratorUtils2;
import com.lantato.tvc.log4j.Logger;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class GroupStructureBeanFromModel extends StructureBeanWithModelImpl implements GroupStructureBean {
	
	/**
	 * Shared by every GroupModel; grouping logs its debug messages only when debug output is
	 * enabled.
	 */
	private static final Logger logger = Logger.getLogger(GroupStructureBeanFromModel.class);
	
	/*
	 * Start section: Constructors. 
	 */
	
	public GroupStructureBeanFromModel(TableBeanWithModel source, GroupDefs groups, boolean showOnlyLeafs) throws TVCException {
		// Table sources get GroupModelForTable, which maps each row back to a row index of the
		// table's model.
		this(new GroupModelForTable(source, groups, showOnlyLeafs), source);
	}
	
	public GroupStructureBeanFromModel(StructureBeanWithModel source, GroupDefs groups, boolean showOnlyLeafs) throws TVCException {
		// Structure sources get GroupModelForStructure, which passes the unwrapped node ref to the
		// source tree model.
		this(new GroupModelForStructure(source, groups, showOnlyLeafs), source);
	}
	
	private GroupStructureBeanFromModel(GroupModel model, GroupableTableBean<? extends TableData> source) throws TVCException {
		super(model);

		// When the source is itself a grouped bean, its own source is stored, so regroup builds
		// groups from that underlying bean and not from the groups of an earlier grouping.
		if (source instanceof GroupStructureBean) {
			this.source = ((GroupStructureBean)source).getSource();
		} else {
			this.source = source;
		}

		// Here and below, source means the constructor parameter, not the field, so settings, page
		// config, headers and environment come from the bean that was passed in.
		TableUtils.applySame(source, this);
		
		PageConfig page = source.getPageConfig();
		if (page != null) {
			// Uses page.copy() rather than the source's instance; a null page config leaves this
			// bean's own setting as it was.
			setPageConfig(page.copy());
		}
		setHeader(source.getHeader());
		setSubHeader(source.getSubHeader());
		
		// Must run before the tree is used, because getRootCount reports zero until
		// GroupModel.group has filled the groups array.
		regroup();
		setInitialExpandMode(ExpansionMode.NONE);
		validate(source.getEnv());
	}
	
	/*
	 * Start section: Properties. 
	 */
	
	public GroupableTableBean<? extends TableData> getSource() {
		return source;
	}
	
	protected GroupModel getGroupModel() {
		// The cast holds because both public constructors hand a GroupModel subclass to the super
		// constructor.
		return (GroupModel)getTreeModel();
	}
	
	/*
	 * Start section: Groups. 
	 */
	
	public Iterator<GroupNode> getGroupNodes() {
		return GroupUtils.getGroupNodes(getRootNodes());
	}
	
	public GroupNode getGroupNode(GroupID id) {
		return GroupUtils.getGroupNode(this, id);
	}	
	
	public GroupNode getGroupNode(GroupID[] ids) {
		return GroupUtils.getGroupNode(this, ids);
	}
	
	public boolean hasGroups() {
		// True when at least one group node exists among the root nodes, and false when grouping
		// produced no groups.
		return getGroupNodes().hasNext();
	}
	
	/*
	 * Start section: Generics. 
	 */
	
	protected StructureNode createNode(Object childRef) {
		// Group refs come from GroupModel roots and children. Everything else, meaning table rows
		// or source node refs, becomes a node that cannot expand, so expansion only happens at
		// group levels.
		if (childRef instanceof Group) {
			return new GroupNodeImpl(this, childRef, generateId());
		} else {
			StructureNode sn = super.createNode(childRef);
			sn.setExpandable(false);
			return sn;
		}
	}

	public TableBean<? extends TableData> getGroupContent(GroupNode node, Environment env) throws TVCException {
		// Returns null for every node; the group's rows appear instead as that node's children
		// through GroupModel.getChildren.
		return null;
	}

	public GroupDefInfo[] getGroupDefInfos() {
		return getGroupModel().getGroupDefs();
	}
	
	public void regroup() throws TVCException {
		// Replaces the model's groups array and group definition infos with a fresh build from the
		// source.
		getGroupModel().group(source);
	}
	
	/**
	 * Defaults to true; read each time createTableDataComparator builds a comparator.
	 */
	private boolean sortGroupsBySize = true;
	
	public void setSortGroupsBySize(boolean sortGroupsBySize) {
		this.sortGroupsBySize = sortGroupsBySize;
	}
	
	public boolean isSortGroupsBySize(){
		return sortGroupsBySize;
	}
	
	
	/*
	 * Start section: Objects. 
	 */
	
	protected Comparator<? super StructureBeanNode> createTableDataComparator() {
		// The inherited column comparator is passed into GroupNodeComparator together with the
		// current size flag.
		return new GroupNodeComparator(super.createTableDataComparator(), isSortGroupsBySize());
	}

	/*
	 * Start section: Fields. 
	 */
	
	private final GroupableTableBean<? extends TableData> source;
	
	
	
	
	/**
	 * Tree node whose ref is a Group; id, level and size are all read from that Group.
	 */
	private static class GroupNodeImpl extends StructureNode implements GroupNode {
		
		private static final long serialVersionUID = 1L;
		
		/*
		 * Start section: Constructors. 
		 */
		
		public GroupNodeImpl(StructureBeanWithModelImpl sbwm, Object nodeRef, long id) {
			super(sbwm, nodeRef, id);
		}
		
		public GroupNodeImpl(StructureBeanWithModelImpl table, GroupNodeImpl node) {
			super(table, node);
		}
		
		/*
		 * Start section: Properties. 
		 */
		
		public GroupID getGroupID() {
			return getGroup().getGroupId();
		}
		
		public int getGroupLevel() {
			return getGroup().getGroupDef().getLevel();
		}
		
		public int getGroupSize() {
			return getGroup().getCount();
		}
		
		protected Group getGroup() {
			// createNode makes a GroupNodeImpl only for Group refs, and the copy constructor
			// copies such a node, so this cast matches the ref.
			return (Group)getNodeRef();
		}
		
		/*
		 * Start section: Groups. 
		 */
		
		public GroupNode getGroupNode(GroupID id) {
			return GroupUtils.getGroupNode(this, id);
		}
		
		public Iterator<GroupNode> getGroupNodes() {
			return GroupUtils.getGroupNodes(getChildNodes());
		}
	
		public GroupNode getGroupNode(GroupID[] ids) {
			return GroupUtils.getGroupNode(this, ids);
		}
		
		/*
		 * Start section: Overrides. 
		 */

		public StructureBeanNode copy(StructureBeanNode parent, TableBeanProxy table) {
			// Keeps the GroupNodeImpl type on the copy, so group lookups still work on the copied
			// tree.
			return new GroupNodeImpl((StructureBeanWithModelImpl)table, this);
		}	
		
	}
	
	/**
	 * Tree table model whose roots are the groups built from the source. All column metadata is
	 * delegated to the source's column model.
	 */
	protected static abstract class GroupModel extends AbstractTreeTableModel {

		private final TableColumnModel columnModel;
		private final GroupDefs groupDefs;
		private final boolean showOnlyLeafs;		
		/**
		 * Both arrays stay null until group runs, and each call replaces them.
		 */
		private GroupDefInfo[] groupDefInfos;
		private Group[] groups;
		
		protected GroupModel(TableColumnModel columnModel, GroupDefs groupDefs, boolean showOnlyLeafs) {
			this.columnModel = columnModel;
			this.groupDefs = groupDefs;
			this.showOnlyLeafs = showOnlyLeafs;
		}
		
		public void group(GroupableTableBean<? extends TableData> table) throws TVCException {
			if (logger.isDebugEnabled()) {
				logger.debug("Grouping table with model");
			}
			GroupBuilder builder = new GroupBuilder();
			// The builder receives the whole table and all group definitions and returns the top
			// level groups.
			groups = builder.build(table, groupDefs);
			// Computed from the groups just built, so the infos match the current grouping.
			groupDefInfos = GroupDefInfo.create(groups);
			if (logger.isDebugEnabled()) {
				logger.debug("Grouped table with model: got " + groups.length + " groups");
			}
		}
		
		protected GroupDefInfo[] getGroupDefs() {
			return groupDefInfos;
		}
		
		/*
		 * Start section: TreeTableModel methods. 
		 */
		
		protected TableColumnModel getColumnModel() {
			return columnModel;
		}
		
		public CellRenderer getCellRenderer(int columnIndex) {
			return getColumnModel().getCellRenderer(columnIndex);
		}
		
		public Comparator<Object> getColumnComparator(int columnIndex) {
			return getColumnModel().getColumnComparator(columnIndex);
		}
		
		public String getColumnHref(int columnIndex) {
			return getColumnModel().getColumnHref(columnIndex);
		}
		
		public boolean getColumnPopupModal(int columnIndex) {
			return getColumnModel().getColumnPopupModal(columnIndex);
		}
		
		public List<RangeValue> getColumnRangeValues(int columnIndex) {
			return getColumnModel().getColumnRangeValues(columnIndex);
		}
		
		public String getColumnTargetLocation(int columnIndex) {
			return getColumnModel().getColumnTargetLocation(columnIndex);
		}
		
		public int getColumnType(int columnIndex) {
			return getColumnModel().getColumnType(columnIndex);
		}
		
		public int getColumnWindowHeight(int columnIndex) {
			return getColumnModel().getColumnWindowHeight(columnIndex);
		}
		
		public int getColumnWindowWidth(int columnIndex) {
			return getColumnModel().getColumnWindowWidth(columnIndex);
		}
		
		public int getFixedColumnCount() {
			return getColumnModel().getFixedColumnCount();
		}
		
		public Locale getLocale() {
			return getColumnModel().getLocale();
		}
		
		public boolean getNoWrap(int columnIndex) {
			return getColumnModel().getNoWrap(columnIndex);
		}
		
		public int getSortMode(int columnIndex) {
			return getColumnModel().getSortMode(columnIndex);
		}
		
		public int getSortOrder(int columnIndex) {
			return getColumnModel().getSortOrder(columnIndex);
		}
		
		public String getTableName() {
			return getColumnModel().getTableName();
		}
		
		public boolean getWrapHeader(int columnIndex) {
			return getColumnModel().getWrapHeader(columnIndex);
		}
		
		public boolean isColumnEditable(int columnIndex) {
			return getColumnModel().isColumnEditable(columnIndex);
		}
		
		public boolean isColumnHTML(int columnIndex) {
			return getColumnModel().isColumnHTML(columnIndex);
		}
		
		public boolean isColumnMultiline(int columnIndex) {
			return getColumnModel().isColumnMultiline(columnIndex);
		}
		
		/*
		 * Start section: TableModel methods. 
		 */
		
		public int getColumnCount() {
			return getColumnModel().getColumnCount();
		}
		
		public String getColumnName(int columnIndex) {
			return getColumnModel().getColumnName(columnIndex);
		}
		
		public boolean isCellEditable(Object node, int column) {
			// Group rows are never editable; other nodes follow the base model's rule.
			if (node instanceof Group) {
				return false;
			} else {
				return super.isCellEditable(node, column);
			}
		}
		
		/*
		 * Start section: TreeModel methods. 
		 */

		public Object getRoot(int index) {
			// Valid indexes run from zero to getRootCount minus one.
			return groups[index];
		}

		public int getRootCount() {
			// Reports zero before the first group call, so an ungrouped model shows no roots.
			return groups == null ? 0 : groups.length;
		}

		@SuppressWarnings("unchecked")
		public Iterator<? extends Object> getChildren(Object parent) throws TVCException {
			// Worked case: a group with two subgroups and three rows returns just the two
			// subgroups when showOnlyLeafs is true, or the subgroups followed by the three rows
			// when it is false. A group with no subgroups returns its rows whatever the flag.
			if (parent instanceof Group) {
				Group g = (Group)parent;
				Iterator<Group> itr = g.getChildren();
				if (itr.hasNext()) {
					if (showOnlyLeafs) {
						return itr;
					} else {
						// The chained order puts subgroups first and the group's own rows after
						// them.
						return IteratorUtils.chainedIterator(itr, g.getTableData());
					}
				} else {
					return g.getTableData();
				}
			} else {
				// Non-group nodes have no children, which matches createNode making them
				// non-expandable.
				return IteratorUtils2.emptyIterator();
			}
		}

	}
	
	private static final class GroupModelForTable extends GroupModel {
		
		private GroupModelForTable(TableBeanWithModel source, GroupDefs groups, boolean showOnlyLeafs) {
			super(source.getModel(), groups, showOnlyLeafs);
			this.source = source;
		}
		
		public void setValueAt(Object value, Object node, int column) throws TVCException {
			if (node instanceof Group) {
				// A group row has no source cell behind it to write.
				throw new UnsupportedOperationException();
			} else {
				// The tree node is mapped back to its row index in the source table model before
				// writing.
				source.getModel().setValueAt(value, getRowIndex(node), column);
			}
		}
		
		public Object getValueAt(Object node, int column) {
			if (node instanceof Group) {
				// Groups show an empty string in every column.
				return "";
			} else {
				return source.getModel().getValueAt(getRowIndex(node), column);
			}
		}
		
		/**
		 * Follows getNodeRef through nested StructureNodes until it reaches a non-node. For
		 * example, a node wrapping a node wrapping a TableRowImpl at row 5 gives 5; any other
		 * innermost object gives -1.
		 */
		private static int getRowIndex(Object o) {
			while (o instanceof StructureNode) {
				StructureNode sn = (StructureNode)o;
				o = sn.getNodeRef();
			}
			if (o instanceof TableRowImpl) {
				TableRowImpl t = (TableRowImpl)o;
				return t.getRowIndex();
			}
			return -1;
		}
		
		private final TableBeanWithModel source;
		
	}
	
	private static final class GroupModelForStructure extends GroupModel {
		
		private GroupModelForStructure(StructureBeanWithModel source, GroupDefs groups, boolean showOnlyLeafs) {
			super(source.getTreeModel(), groups, showOnlyLeafs);
			this.source = source;
		}
		
		public void setValueAt(Object value, Object node, int column) throws TVCException {
			if (node instanceof Group) {
				throw new UnsupportedOperationException();
			} else {
				// The node is unwrapped to the source's own node ref before the write reaches the
				// source tree model.
				source.getTreeModel().setValueAt(value, getNodeRef(node), column);
			}
		}
		
		public Object getValueAt(Object node, int column) {
			if (node instanceof Group) {
				return "";
			} else {
				return source.getTreeModel().getValueAt(getNodeRef(node), column);
			}
		}
		
		/**
		 * Same unwrapping as the table variant, but it returns the innermost ref itself. An input
		 * that is not a StructureNode comes back unchanged.
		 */
		private static Object getNodeRef(Object in) {
			Object o = in;
			while (o instanceof StructureNode) {
				StructureNode sn = (StructureNode)o;
				o = sn.getNodeRef();
			}
			return o;
		}
		
		private final StructureBeanWithModel source;
		
	}
	
}
