/*
 * Presents a tree-shaped table whose rows are built from a TreeTableModel rather than loaded from
 * the database. Rows are StructureNode objects held in a StructureNodeList of roots, each wrapping
 * a model object and carrying an id from a per-bean counter. validate() rebuilds the roots from
 * the model once and applies the initial expansion; expandNode() then asks the model for children
 * on demand. A weakly held Listener keeps the built nodes in step with later model inserts and
 * removals. Operations that would load or edit roots by object id throw
 * UnsupportedOperationException.
 */
package com.lantato.tvc.core.structure.model;

import com.lantato.tvc.commons.collections15.IteratorUtils;
import com.lantato.tvc.commons.collections15.Predicate;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.inquiry.Inquiry;
import com.lantato.tvc.core.db.inquiry.InquirySupport;
import com.lantato.tvc.core.db.jpo.JPOName;
import com.lantato.tvc.core.db.jpo.JPOSupport;
import com.lantato.tvc.core.structure.AbstractStructureBean;
import com.lantato.tvc.core.structure.DefaultStructureBeanNode;
import com.lantato.tvc.core.structure.ExpansionMode;
import com.lantato.tvc.core.structure.StructureBeanNode;
import com.lantato.tvc.core.structure.StructureBeanNodeVisitor;
import com.lantato.tvc.core.structure.StructureListener;
import com.lantato.tvc.core.table.FlatTableBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.core.table.TableDataComparator;
import com.lantato.tvc.core.table.TableDataFilter;
import com.lantato.tvc.core.table.group.GroupDefs;
import com.lantato.tvc.core.table.group.GroupStructureBean;
import com.lantato.tvc.core.table.group.impl.GroupStructureBeanFromModel;
import com.lantato.tvc.core.table.model.TableBeanWithModelBaseImpl;
import com.lantato.tvc.core.util.IteratorUtils2;
import com.lantato.tvc.core.util.StackFrame;
import com.lantato.tvc.log4j.Logger;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;

public class StructureBeanWithModelImpl extends TableBeanWithModelBaseImpl<StructureBeanNode> implements
		StructureBeanWithModel {

	private static final Logger logger = Logger.getLogger(StructureBeanWithModelImpl.class);

	/**
	 * Counter for node ids handed out by generateId(); starts at 0 and only grows.
	 */
	private long id_gen;
	/**
	 * Root nodes of this bean; descendants hang off these nodes. A shallow clone shares this list
	 * with its source.
	 */
	private final StructureNodeList data;
	/**
	 * When true, the next validate() discards the roots and rebuilds them from the model, and
	 * isValid() reports false until that happens.
	 */
	private boolean buildNodesOnValidate;

	private final ArrayList<StructureListener> structureListeners = new ArrayList<StructureListener>();

	/**
	 * Null behaves like FIRST in validate(): only the first root is expanded.
	 */
	private ExpansionMode initialExpandMode;

	/**
	 * Stored and copied but not read by any method shown here.
	 */
	private int multiLevelExpandDepth = 5;

	private int initialExpandDepth = 1;

	/**
	 * Selects which iterator getVisibleTableData() returns: a plain per-row visibility filter when
	 * true, the consistent-structure iterator when false.
	 */
	private boolean allowInconsistentVisibleStructure;

	/**
	 * Together with the root count, decides the last argument to ConsistentNodeIterator in
	 * getConsistentVisibleTableData().
	 */
	private boolean allowHideSingleRootNode;

	/**
	 * Used when creating the table.
	 *
	 * @param model
	 */
	public StructureBeanWithModelImpl(TreeTableModel model) {
		super(model);
		this.data = new StructureNodeList();
		buildNodesOnValidate = true;
		this.allowHideSingleRootNode = true;
		// The listener holds this bean only weakly, so registering it with the model does not keep
		// the bean reachable.
		model.addTreeTableModelListener(new Listener(this));
	}

	public StructureBeanWithModelImpl(StructureBeanWithModelImpl copy) {
		this(copy, true);
	}

	/**
	 * Used for internally creating sub structures.
	 *
	 * @param copy
	 * @param nodeRef
	 */
	protected StructureBeanWithModelImpl(StructureBeanWithModelImpl copy, Object nodeRef) {
		// Builds the single-root view used by navigate(). With deep true, data starts out as a
		// copy of the source's list, so the removeAll below leaves the source's rows alone. The
		// root is a fresh node for nodeRef, and the rebuild flag is cleared so that validate()
		// keeps it instead of rebuilding the roots from the model.
		this(copy, true);
		this.data.removeAll();
		this.data.addNode(createNode(nodeRef));
		this.buildNodesOnValidate = false;
	}

	/**
	 * Copies the settings of the source bean and registers a new weak listener on the source's
	 * tree model, so the clone also follows model changes. With deep false, data is the source's
	 * own list, so root changes made through either bean are seen by both.
	 */
	private StructureBeanWithModelImpl(StructureBeanWithModelImpl copy, boolean deep) {
		super(copy, deep);
		copy.getTreeModel().addTreeTableModelListener(new Listener(this));
		if (deep) {
			this.data = new StructureNodeList(copy.data);
		} else {
			this.data = copy.data;
		}
		this.buildNodesOnValidate = copy.buildNodesOnValidate;
		this.allowInconsistentVisibleStructure = copy.allowInconsistentVisibleStructure;
		this.initialExpandMode = copy.initialExpandMode;
		this.initialExpandDepth = copy.initialExpandDepth;
		this.multiLevelExpandDepth = copy.multiLevelExpandDepth;
		this.allowHideSingleRootNode = copy.allowHideSingleRootNode;
	}

	/**
	 * Post-increment: the first call returns 0, the next 1, and so on, so nodes created in order
	 * get ids 0, 1, 2.
	 */
	public long generateId() {
		return id_gen++;
	}

	@Override
	public TreeTableModel getTreeModel() {
		// The column model given to the base class is the TreeTableModel passed to the
		// constructor, so this cast holds for every instance.
		return (TreeTableModel) getTableColumnModel();
	}

	@Override
	protected TableBeanWithModelBaseImpl<StructureBeanNode> createClone(boolean deep) {
		return new StructureBeanWithModelImpl(this, deep);
	}

	/**
	 * Linear scan over every row, roots and descendants alike, comparing model objects by identity
	 * rather than equals(). The first matching node is returned; null if none wraps ref. Each
	 * model event therefore costs one pass over the whole tree.
	 */
	protected static StructureNode findNode(StructureBeanWithModel str, Object ref) {
		Iterator<StructureBeanNode> itr = str.getTableData();
		while (itr.hasNext()) {
			StructureNode node = (StructureNode) itr.next();
			if (node.getNodeRef() == ref) return node;
		}
		return null;
	}

	/**
	 * Translates model events into changes of the built node tree. Once the bean has been
	 * garbage-collected, the next event unregisters the listener through ok().
	 */
	private static class Listener implements TreeTableModelListener {

		private final Reference<StructureBeanWithModelImpl> ref;

		public Listener(StructureBeanWithModelImpl table) {
			this.ref = new WeakReference<StructureBeanWithModelImpl>(table);
		}

		public StructureBeanWithModelImpl getStructure() {
			return ref.get();
		}

		@Override
		public void treeNodeInserted(
				TreeTableModelEvent e,
				Object parent,
				Object node) {
			StructureBeanWithModelImpl str = getStructure();
			if (ok(e, str)) {
				// A null parent means the model added a new root, which is appended to the root
				// list.
				if (parent == null) {
					str.data.addNode(str.createNode(node));
				} else {
					// If no built node wraps the parent, for example because it sits under a
					// branch that was never expanded, the event is ignored.
					StructureNode sn = findNode(str, parent);
					if (sn != null) {
						StructureNode newNode = str.createNode(node);
						sn.add(newNode);
						// Only the non-root case marks the data for sorting and fires an
						// evaluation event; a new root is just appended.
						str.setSortOnValidate();
						str.fireTableEvaluated();
					}
				}
			}
		}

		@Override
		public void treeNodeRemoved(
				TreeTableModelEvent e,
				Object ref) {
			StructureBeanWithModelImpl str = getStructure();
			if (ok(e, str)) {
				final boolean dbg = logger.isDebugEnabled();
				StructureNode nodeToBeRemoved = findNode(str, ref);
				if (nodeToBeRemoved != null) {
					// A node with a parent is detached from that parent. A node without one is
					// removed only if it is in the root list; otherwise the case is merely logged.
					StructureNode parent = (StructureNode) nodeToBeRemoved.getParent();
					if (parent != null) {
						if (dbg) logger.debug("Node count before removal: " + str.getNodeCount());
						boolean removed = parent.remove(nodeToBeRemoved);
						if (dbg) {
							if (removed) {
								logger.debug("Removed one row [nodeId=" + nodeToBeRemoved.getId() + ", parentId="
										+ parent.getId() + ", ref=" + ref + "]");
							} else {
								logger.debug("Could not remove the row [nodeId=" + nodeToBeRemoved.getId()
										+ ", parentId=" + parent.getId() + ", ref=" + ref + "]");
							}
							logger.debug("Node count after removal: " + str.getNodeCount());
						}
					} else {
						if (str.isRootNode(nodeToBeRemoved)) {
							str.removeRootNode(nodeToBeRemoved);
						} else if (dbg) logger.debug("No parent found! [nodeId=" + nodeToBeRemoved.getId() + "]");
					}
					// Fired whenever a matching node was found, including the case where nothing
					// could actually be removed.
					str.fireTableEvaluated();
				} else {
					if (dbg) logger.debug("Unable to find node refering to object [ref=" + ref + "]");
				}
			}
		}

		@Override
		public void tableContentChanged(TreeTableModelEvent e) {
			StructureBeanWithModelImpl str = getStructure();
			if (ok(e, str)) {
				str.fireTableEvaluated();
			}
		}

		/**
		 * Returns true while the weakly held bean is still alive. Once it has been collected,
		 * removes this listener from the event's model so the model does not keep notifying an
		 * empty reference.
		 */
		protected boolean ok(TreeTableModelEvent e, StructureBeanWithModel sbwm) {
			if (sbwm != null) {
				return true;
			} else {
				e.getModel().removeTreeTableModelListener(this);
				return false;
			}
		}
	}

	/**
	 * Walks only the root list; each root's updateCellCount() is left to handle its own
	 * descendants.
	 */
	@Override
	protected synchronized void updateCellCount() {
		Iterator<StructureNode> itr = data.getInternal();
		while (itr.hasNext()) {
			StructureNode node = itr.next();
			node.updateCellCount();
		}
	}

	@Override
	public void invalidate() {
		// Refreshes the model before the base class invalidates, so the next validation reads
		// fresh model state.
		getTreeModel().refresh();
		super.invalidate();
	}

	@Override
	public boolean isNavigateSupported() {
		return true;
	}

	@Override
	public synchronized boolean isValid() {
		// A pending rebuild always counts as invalid, whatever the base class reports.
		if (buildNodesOnValidate) return false;
		return super.isValid();
	}

	@Override
	public synchronized void validate(Environment env) throws TVCException {
		// The rebuild runs before super.validate(env), so the base class validates the new roots.
		// Clearing the flag afterwards makes later validations keep the tree as built, including
		// any expansions.
		if (buildNodesOnValidate) {
			this.data.removeAll();
			TreeTableModel model = getTreeModel();
			int rootCount = model.getRootCount();
			if (rootCount > 0) {
				for (int i = 0; i < rootCount; ++i)
					data.addNode(createNode(model.getRoot(i)));
				// Null or FIRST expands only the first root; ALL expands each root; any other mode
				// leaves all roots collapsed. Example: three roots, mode ALL and depth 1 give
				// three expandNode(root, 1) calls.
				if (initialExpandMode != null && initialExpandMode != ExpansionMode.FIRST) {
					if (initialExpandMode == ExpansionMode.ALL) {
						Iterator<StructureNode> itr = this.data.getInternal();
						while (itr.hasNext())
							expandNode(itr.next(), getInitialExpandDepth());
					}
				} else {
					expandNode(data.getNodeAt(0), getInitialExpandDepth());
				}
			}
			this.buildNodesOnValidate = false;
		}
		super.validate(env);
	}

	@Override
	protected void sort() throws TVCException {
		// Hands the comparator to the node list's sort, then notifies listeners.
		this.data.sort(createTableDataComparator());
		fireTableSortedEvent();
	}

	protected Comparator<? super StructureBeanNode> createTableDataComparator() {
		return new TableDataComparator<StructureBeanNode>(this);
	}

	@Override
	public synchronized Iterator<StructureBeanNode> getTableData() {
		// Yields all rows depth-first through the descendant iterator, not just roots.
		return getNodes();
	}

	@Override
	public synchronized Iterator<StructureBeanNode> getVisibleTableData() {
		if (allowInconsistentVisibleStructure) return getFilteredTableData(new TableDataFilter() {

			@Override
			public boolean accept(TableData data) {
				return StructureBeanWithModelImpl.this.isVisible(data);
			}
		});
		else return getConsistentVisibleTableData();
	}

	protected synchronized Iterator<StructureBeanNode> getConsistentVisibleTableData() {
		// The last argument is true when hiding a single root is allowed or when there is more
		// than one root. With one root and hiding disallowed, it is false.
		return new AbstractStructureBean.ConsistentNodeIterator(data.getInternal(), new TableDataFilter() {

			@Override
			public boolean accept(TableData data) {
				return StructureBeanWithModelImpl.this.isVisible(data);
			}
		}, this.allowHideSingleRootNode || getRootCount() > 1);
	}

	@Override
	public synchronized boolean hasTableData() {
		return data.hasNodes();
	}

	@Override
	public TableBean<? extends TableData> navigate(TableData data) throws TVCException {
		// The result is a new bean whose only root is a fresh node for the same model object. That
		// node is not the node passed in, and it starts collapsed.
		StructureNode node = (StructureNode) data;
		return new StructureBeanWithModelImpl(this, node.getNodeRef());
	}

	@Override
	public StructureBeanNode addNode(StructureBeanNode parentNode, String relationshipId, String objectId,
			boolean from, int index)
			throws TVCException {
		notSupported();
		return null;
	}

	@Override
	public void addStructureListener(StructureListener listener) {
		// A plain list: adding the same listener twice keeps two entries, and remove() drops only
		// the first one.
		structureListeners.add(listener);
	}

	@Override
	public void removeStructureListener(StructureListener listener) {
		structureListeners.remove(listener);
	}

	@Override
	public void changeRootNode(StructureBeanNode rootNode) throws TVCException {
		// NOP
	}

	@Override
	public synchronized void collapse() throws TVCException {
		Iterator<StructureNode> itr = this.data.getInternal();
		while (itr.hasNext())
			collapseNode(itr.next());
	}

	@Override
	public synchronized void collapseNode(StructureBeanNode node) throws TVCException {
		// Only clears the expanded flag; the node's children are not touched here.
		node.setExpanded(false);
	}

	@Override
	public int expand() throws TVCException {
		// One level below each root.
		return expand(1);
	}

	@Override
	public synchronized int expand(int depth) throws TVCException {
		int count = 0;
		Iterator<StructureNode> itr = this.data.getInternal();
		while (itr.hasNext()) {
			count += expandNode(itr.next(), depth);
		}
		return count;
	}

	@Override
	public synchronized int expandFully() throws TVCException {
		int count = 0;
		Iterator<StructureNode> itr = this.data.getInternal();
		while (itr.hasNext()) {
			StructureNode n = itr.next();
			// The flag is cleared first so that expandNode() does not take its collapse-first
			// branch for this root.
			n.setExpanded(false);
			count += expandNodeFully(n);
		}
		return count;
	}

	@Override
	public int expandNode(StructureBeanNode node) throws TVCException {
		return expandNode(node, 1);
	}

	@Override
	public synchronized int expandNode(StructureBeanNode sbn, int level) throws TVCException {
		StructureNode node = (StructureNode) sbn;
		// An already expanded node goes through collapseNode() before children are added.
		if (node.isExpanded()) collapseNode(node);
		node.setExpanded(true);

		TreeTableModel treeModel = getTreeModel();
		int count = 0;

		// Locks the model so no other thread holding the same lock can change it while its
		// children are read.
		synchronized (treeModel) {
			Iterator<? extends Object> children = treeModel.getChildren(node.getNodeRef());
			// A null iterator from the model is treated the same as having no children.
			if (children != null) {
				if (children.hasNext()) while (children.hasNext()) {
					Object childRef = children.next();
					// skip references back to an ancestor to avoid cycles
					if (!isParent(node, childRef)) {
						node.add(createNode(childRef));
						count++;
					}
				}
			}
		}

		// Recursion covers every child of the node, not only those added in this call, so nodes
		// that were already present are expanded too.
		if (level > 1) {
			if (node.hasChildren()) {
				Iterator<StructureBeanNode> itr = node.getChildNodes();
				while (itr.hasNext()) {
					count += expandNode(itr.next(), level - 1);
				}
			}
		}
		return count;
	}

	protected StructureNode createNode(Object childRef) {
		return new StructureNode(this, childRef, generateId());
	}

	/**
	 * Checks the node itself and then each ancestor up to the root, comparing model objects by
	 * identity. Example: if B sits under A and the model lists A as a child of B, A is found on
	 * the path and is not added.
	 */
	private boolean isParent(StructureNode node, Object ref) {
		StructureNode p = node;
		while (p != null) {
			if (p.getNodeRef() == ref) return true;
			p = (StructureNode) p.getParent();
		}
		return false;
	}

	@Override
	public int expandNodeFully(StructureBeanNode node) throws TVCException {
		// A fixed depth of 20, so deeper levels stay unexpanded.
		return expandNode(node, 20);
	}

	@Override
	public boolean getAllowInconsistentVisibleStructure() {
		return allowInconsistentVisibleStructure;
	}

	@Override
	public void setAllowInconsistentVisibleStructure(boolean b) {
		allowInconsistentVisibleStructure = b;
	}

	@Override
	public int getInitialExpandDepth() {
		return initialExpandDepth;
	}

	@Override
	public void setInitialExpandDepth(int depth) {
		this.initialExpandDepth = depth;

	}

	@Override
	public ExpansionMode getInitialExpandMode() {
		return initialExpandMode;
	}

	@Override
	public void setInitialExpandMode(ExpansionMode mode) {
		this.initialExpandMode = mode;

	}

	@Override
	public int getMultiLevelExpandDepth() {
		return multiLevelExpandDepth;
	}

	@Override
	public void setMultiLevelExpandDepth(int depth) {
		this.multiLevelExpandDepth = depth;
	}

	@Override
	public StructureBeanNode getNodeAt(int index) {
		return (StructureBeanNode) getTableDataAt(index);
	}

	@Override
	public int getNodeCount() {
		return getTableDataCount();
	}

	@Override
	public synchronized Iterator<StructureBeanNode> getNodes() {
		return new DefaultStructureBeanNode.DescendantNodesIterator(data.getInternal());
	}

	@Override
	public synchronized Iterator<StructureBeanNode> getNodes(String objectId) {
		return getTableData(objectId);
	}

	@Override
	public Iterator<StructureBeanNode> getNodes(
			String relationshipId,
			String objectId) {
		return getTableData(relationshipId, objectId);
	}

	@Override
	public synchronized StructureBeanNode getRootNode() {
		// Returns the first root, or null when there are no roots; any further roots are ignored.
		if (data.hasNodes()) return data.getNodeAt(0);
		return null;
	}

	@Override
	public StructureBeanNode getVisibleChildAt(StructureBeanNode node, int index) {
		// Counts only children that pass the filter of getVisibleChildNodes(). Example: index 1
		// skips the first visible child and returns the second. An index that is negative or past
		// the end returns null.
		Iterator<StructureBeanNode> itr = getVisibleChildNodes(node);
		int i = 0;
		while (itr.hasNext())
			if (index == i) return itr.next();
			else {
				itr.next();
				i++;
			}
		return null;
	}

	@Override
	public synchronized int getVisibleChildCount(StructureBeanNode node) {
		// Walks the whole filtered iterator, so the cost grows with the number of children.
		return IteratorUtils2.countElements(getVisibleChildNodes(node));
	}

	@Override
	public synchronized int getVisibleChildIndex(StructureBeanNode node, StructureBeanNode child) {
		Iterator<StructureBeanNode> itr = getVisibleChildNodes(node);
		int i = 0;
		// Identity comparison; -1 when child is not a visible child of node.
		while (itr.hasNext())
			if (child == itr.next()) return i;
			else i++;
		return -1;
	}

	@Override
	public synchronized Iterator<StructureBeanNode> getVisibleChildNodes(StructureBeanNode node) {
		// A child must pass both its own visibility flag and the bean's row-level visibility
		// check.
		return IteratorUtils.filteredIterator(node.getChildNodes(), new Predicate<StructureBeanNode>() {

			@Override
			public boolean evaluate(StructureBeanNode input) {
				return ((StructureNode) input).isVisible() && isVisible(input);
			}
		});
	}

	@Override
	public boolean hasNodes() {
		return this.data.hasNodes();
	}

	@Override
	public synchronized boolean hasVisibleChildren(StructureBeanNode node) {
		Iterator<StructureBeanNode> itr = getVisibleChildNodes(node);
		return itr.hasNext();
	}

	@Override
	public boolean isFirstVisibleChild(StructureBeanNode node, StructureBeanNode child) {
		// A hidden or unknown child gets index -1, so the answer is false.
		return getVisibleChildIndex(node, child) == 0;
	}

	@Override
	public synchronized boolean isLastVisibleChild(StructureBeanNode node, StructureBeanNode child) {
		Iterator<StructureBeanNode> itr = getVisibleChildNodes(node);
		while (itr.hasNext()) {
			// True only when child is found and no visible sibling follows it; false when child is
			// absent.
			if (itr.next() == child) return !itr.hasNext();
		}
		return false;
	}

	@Override
	public boolean isFullExpandSupported() {
		return true;
	}

	@Override
	public boolean isMultiLevelExpandSupported() {
		return true;
	}

	@Override
	public synchronized boolean isVisibleChild(StructureBeanNode node, StructureBeanNode child) {
		Iterator<StructureBeanNode> itr = getVisibleChildNodes(node);
		while (itr.hasNext()) {
			if (itr.next() == child) return true;
		}
		return false;
	}

	@Override
	public boolean removeNode(StructureBeanNode node) {
		notSupported();
		return false;
	}

	@Override
	public void removeNodes(String objectId) {
		notSupported();
	}

	@Override
	public void removeNodes(
			String relationshipId,
			String objectId) {
		notSupported();
	}

	@Override
	public StructureBeanNode setRoot(String rootObjectId) throws TVCException {
		return setRoot(null, rootObjectId);
	}

	@Override
	public StructureBeanNode setRoot(
			String rootRelationshipId,
			String rootObjectId) throws TVCException {
		notSupported();
		return null;
	}

	@Override
	public void addRoot(String rootObjectId) throws TVCException {
		notSupported();
	}

	@Override
	public StructureBeanNode addRoot(
			String connectionId,
			String rootObjectId)
			throws TVCException {
		notSupported();
		return null;
	}

	@Override
	public void changeRootNode(StructureBeanNode rootNode, int i)
			throws TVCException {
		// NOP
	}

	@Override
	public void clearRootNodes() {
		notSupported();
	}

	@Override
	public int getRootCount() {
		return data.getNodeCount();
	}

	@Override
	public StructureBeanNode getRootNodeAt(int i) {
		return data.getNodeAt(i);
	}

	@Override
	public Iterator<StructureBeanNode> getRootNodes() {
		return this.data.getNodes();
	}

	@Override
	public Iterator<StructureBeanNode> getFilteredRootNodes(final TableDataFilter filter) {
		return IteratorUtils.filteredIterator(getRootNodes(), new Predicate<StructureBeanNode>() {

			@Override
			public boolean evaluate(StructureBeanNode input) {
				return filter.accept(input);
			}
		});
	}

	@Override
	public InquirySupport getRootInquirySupport() {
		return null;
	}

	@Override
	public JPOSupport getRootJPOSupport() {
		return null;
	}

	@Override
	public boolean isRootInquirySupported(Inquiry inquiry) {
		return false;
	}

	@Override
	public boolean isRootNode(StructureBeanNode node) {
		// Membership in the root list only; descendants are never root nodes, even in a
		// single-root navigated bean.
		return this.data.contains(node);
	}

	@Override
	public boolean isRootNodesNavigable() {
		return false;
	}

	@Override
	public void loadRootsFromInquiry(Inquiry inquiry, Environment env)
			throws TVCException {
		notSupported();
	}

	@Override
	public void loadRootsFromInquiry(
			Inquiry inquiry,
			Environment env,
			boolean append)
			throws TVCException {
		notSupported();
	}

	@Override
	public void loadRootsFromJPO(JPOName name, Environment env)
			throws TVCException {
		notSupported();
	}

	@Override
	public void loadRootsFromJPO(
			JPOName name,
			Environment env,
			boolean append)
			throws TVCException {
		notSupported();
	}

	@Override
	public boolean removeRoot(String rootObjectId) {
		notSupported();
		return false;
	}

	@Override
	public boolean removeRootNode(StructureBeanNode root) {
		// Only removes the node from the root list; no model call is made and no event is fired
		// here.
		return this.data.remove(root);
	}

	/**
	 * Always throws. With debug logging on, it first records the unsupported method (stack frame
	 * 1) and where it was called from (frame 2).
	 */
	private void notSupported() {
		if (logger.isDebugEnabled()) {
			StackFrame[] sf = StackFrame.array();
			String calledMethod = sf[1].getMethodName();
			String callee = sf[2].getClassName() + "." + sf[2].getMethodName() + ":" + sf[2].getLineNumber();
			logger.debug("Unsupported method called [name=" + calledMethod + ", callee=" + callee + "]");
		}
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isToFlatTableSupported() {
		return false;
	}

	@Override
	public FlatTableBean toFlatTable() throws TVCException {
		notSupported();
		return null;
	}

	@Override
	public void accept(StructureBeanNodeVisitor visitor) {
		// Rejects null before any root is visited. Visitation order follows the root list, and
		// each root's accept() handles its own subtree.
		if (visitor == null) throw new NullPointerException();
		Iterator<StructureBeanNode> i = getRootNodes();
		while (i.hasNext()) {
			StructureBeanNode node = i.next();
			node.accept(visitor);
		}
	}

	@Override
	public boolean isFiltersCombinable() {
		return true;
	}

	@Override
	public boolean isAllowHideSingleRootNode() {
		return this.allowHideSingleRootNode;
	}

	@Override
	public void setAllowHideSingleRootNode(boolean value) {
		this.allowHideSingleRootNode = value;
	}

	@Override
	protected GroupStructureBean createGroupStructureBean(GroupDefs groups, boolean onlyShowLeafs) throws TVCException {
		// Grouping is built from this bean itself, so it sees the same model-backed rows.
		return new GroupStructureBeanFromModel(this, groups, onlyShowLeafs);
	}
}
