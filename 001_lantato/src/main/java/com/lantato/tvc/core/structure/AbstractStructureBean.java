/*
 * Maintains a tree-shaped table bean as an ordered list of root nodes, each heading a subtree, and
 * exposes the nodes as table rows in depth-first order: a root first, then its descendants.
 * Subclasses create nodes and do the real expand and collapse work through abstract hooks. This
 * class wraps those hooks with expanded-flag bookkeeping, structure-valid flags and listener
 * events. validate looks for nodes flagged structure-invalid and expands them according to the
 * initial expansion mode before running the superclass validation. Roots can be loaded from an
 * inquiry list or a JPO object list, or a whole tree can be built from an inquiry structure
 * result.
 */
package com.lantato.tvc.core.structure;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.TVCSystemProperties;
import com.lantato.tvc.core.Tracer;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.inquiry.Inquiry;
import com.lantato.tvc.core.db.inquiry.InquirySupport;
import com.lantato.tvc.core.db.inquiry.ListResult;
import com.lantato.tvc.core.db.inquiry.StructureResult;
import com.lantato.tvc.core.db.jpo.JPOName;
import com.lantato.tvc.core.db.jpo.JPOSupport;
import com.lantato.tvc.core.db.jpo.JPOUtils;
import com.lantato.tvc.core.table.AbstractSortableTableBean;
import com.lantato.tvc.core.table.AbstractTableBean;
import com.lantato.tvc.core.table.FlatTableBean;
import com.lantato.tvc.core.table.FlattenedStructureBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.core.table.TableDataComparator;
import com.lantato.tvc.core.table.TableDataFilter;
import com.lantato.tvc.core.util.CloneableArrayList;
import com.lantato.tvc.core.util.CloneableList;
import com.lantato.tvc.core.util.EnvironmentUtils;
import com.lantato.tvc.core.util.IteratorUtils2;
import com.lantato.tvc.log4j.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Stack;

public abstract class AbstractStructureBean extends
		AbstractSortableTableBean<StructureBeanNode> implements
		CompositeStructureBean, StructureBean {

	private static final Logger logger = Logger
			.getLogger(AbstractStructureBean.class);

	/**
	 * Read once when the class loads, from a system property with a fallback constant; each new
	 * instance starts its collapseOnFilterChange field with this value.
	 */
	private static final boolean DEFAULT_COLLAPSE_ON_FILTERCHANGE = TVCSystem
			.getInstance().getBooleanProperty(
					"tvc.core.structure.collapseRootNodesOnFilterChange",
					TVCSystemProperties.STRUCTURE_COLLAPSE_ROOTNODES_ON_FILTERCHANGE_DEFAULT);

	/**
	 * Selects nodes whose structure-valid flag is false; any data that is not a StructureBeanNode
	 * is rejected. validate uses it to find nodes still waiting for expansion, and isValid uses it
	 * to detect them.
	 */
	public static final TableDataFilter STRUCTURE_INVALID_TABLE_DATA_FILTER = new TableDataFilter() {
		public boolean accept(TableData data) {
			if (data instanceof StructureBeanNode) {
				return !((StructureBeanNode) data).isStructureValid();
			}
			return false;
		}
	};

	/**
	 * Order matters: the node at index 0 is the one getRootNode returns, and it supplies the
	 * object id used for headers and for loadFromInquiry's context.
	 */
	private List<StructureBeanNode> rootNodes = new ArrayList<StructureBeanNode>();
	/**
	 * Depth passed to expandNode when validate expands root nodes; 0 asks for an unlimited
	 * expansion, subject to the support checks in expandNode.
	 */
	private int initialExpandDepth = 1;
	/**
	 * Stored here and copied to clones and to structures reached through onNavigate.
	 */
	private int multiLevelExpandDepth = 5;
	/**
	 * Kept free of nulls and of entries equal to one already present; see addStructureListener.
	 */
	private CloneableList<StructureListener> listeners = new CloneableArrayList<StructureListener>();
	private boolean allowInconsistentVisibleStructure;

	/**
	 * Null means validate picks the mode itself: NONE when there is more than one root, ALL
	 * otherwise.
	 */
	private ExpansionMode initialMode;
	private boolean collapseOnFilterChange = DEFAULT_COLLAPSE_ON_FILTERCHANGE;

	public void setCollapseOnFilterChange(boolean collapseOnFilterChange) {
		this.collapseOnFilterChange = collapseOnFilterChange;
	}

	public boolean getCollapseOnFilterChange() {
		return this.collapseOnFilterChange;
	}

	public static boolean isDefaultCollapseOnFilterChange() {
		return DEFAULT_COLLAPSE_ON_FILTERCHANGE;
	}

	private boolean allowHideSingleRootNode = true;

	public boolean isAllowHideSingleRootNode() {
		return allowHideSingleRootNode;
	}

	public void setAllowHideSingleRootNode(boolean value) {
		allowHideSingleRootNode = value;
	}

	@Override
	protected String getObjectIdForHeaders() {
		// The id stays null when there are no roots, so both branches below can return null.
		String rootNodeId = null;
		StructureBeanNode root = getRootNode();
		if (root != null) {
			rootNodeId = root.getObjectId();
		}

		Environment env = getEnv();
		// With this environment flag set, the first root's id wins even over the superclass id;
		// otherwise the superclass id is used and the root id is only a fallback.
		if (env != null && env.getBoolean("useRootNodeIdForHeader", false)) {
			return rootNodeId;
		}

		String objectId = super.getObjectIdForHeaders();
		return (objectId != null) ? objectId : rootNodeId;
	}

	/**
	 * {@inheritDoc}
	 */
	public boolean getAllowInconsistentVisibleStructure() {
		return allowInconsistentVisibleStructure;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setAllowInconsistentVisibleStructure(boolean allow) {
		this.allowInconsistentVisibleStructure = allow;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized Iterator<StructureBeanNode> getVisibleTableData() {

		// The superclass iteration may return a visible node whose ancestor is hidden; the
		// consistent iterator instead skips every node below a hidden one.
		if (allowInconsistentVisibleStructure)
			return super.getVisibleTableData();

		return getConsistentVisibleTableData();
	}

	protected synchronized Iterator<StructureBeanNode> getConsistentVisibleTableData() {
		// Root nodes are tested by the visibility filter only when canHideRootNodes allows it;
		// otherwise each root is returned even if the filter would reject it.
		return new ConsistentNodeIterator(rootNodes.iterator(),
				new TableDataFilter() {
					public boolean accept(TableData data) {
						return isVisible(data);
					}
				}, this.canHideRootNodes());
	}

	private boolean canHideRootNodes() {
		// Example: with one root and allowHideSingleRootNode false this gives false, so that root
		// is always shown; with two or more roots it gives true whatever the flag says.
		return this.allowHideSingleRootNode || this.getRootCount() > 1;
	}

	public synchronized Iterator<StructureBeanNode> getVisibleRootNodes() {
		// Applies the same rule as the consistent iterator: roots are filtered by visibility only
		// when they may be hidden.
		if (this.canHideRootNodes())
			return new TableDataIterator(this.getRootNodes(),
					new TableDataFilter() {
						public boolean accept(TableData data) {
							return isVisible(data);
						}
					});

		return this.getRootNodes();
	}

	@Override
	protected void onClone(TableBean<StructureBeanNode> c) {
		// The superclass copies its own state first; this method then gives the clone its own root
		// subtrees.
		super.onClone(c);
		AbstractStructureBean clone = (AbstractStructureBean) c;

		// rootnodes
		clone.rootNodes = new ArrayList<StructureBeanNode>();
		// Each subtree is copied with the clone as its owner and with no parent, so clone and
		// original do not share nodes; null entries are dropped.
		for (StructureBeanNode rootNode : rootNodes) {
			if (rootNode != null) {
				clone.rootNodes.add(rootNode.copy(null, clone));
			}
		}

		// listeners
		clone.listeners = listeners.shallowClone();

		// properties
		clone.allowHideSingleRootNode = this.allowHideSingleRootNode;
		clone.allowInconsistentVisibleStructure = this.allowInconsistentVisibleStructure;

		clone.initialExpandDepth = this.initialExpandDepth;
		clone.multiLevelExpandDepth = this.multiLevelExpandDepth;
		clone.initialMode = this.initialMode;
		clone.collapseOnFilterChange = this.collapseOnFilterChange;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void validate(final Environment env) throws TVCException {
		// Runs in four stages: collapse each invalid root, expand invalid nodes according to the
		// mode, run the superclass validation, then in FIRST mode expand only the first invalid
		// root.
		final boolean dbg = logger.isDebugEnabled();

		if (dbg) {
			logger.debug("About to validate structure");
		}

		boolean hasInvalidRoots = false;
		// Example: with no mode set, three roots give NONE (roots stay collapsed) and a single
		// root gives ALL (it is expanded to the initial depth).
		ExpansionMode mode = getInitialExpandMode();
		if (mode == null) {
			mode = (getRootCount() > 1) ? ExpansionMode.NONE : ExpansionMode.ALL;
		}

		// Invalid roots are collapsed first so that their expansion below starts from a collapsed
		// state; hasInvalidRoots remembers whether any root needed this, which the FIRST-mode
		// stage relies on.
		Iterator<? extends TableData> itr = getFilteredRootNodes(STRUCTURE_INVALID_TABLE_DATA_FILTER);
		int collapseCount = 0;
		long t0 = dbg ? System.currentTimeMillis() : 0L;
		while (itr.hasNext()) {
			StructureBeanNode node = (StructureBeanNode) itr.next();
			collapseNode(node);
			hasInvalidRoots = true;
			collapseCount++;
		}

		if (dbg && collapseCount > 0)
			logger.debug("Collapsed "
					+ collapseCount
					+ " root node"
					+ (collapseCount > 1 ? "s" : "")
					+ " in "
					+ (System.currentTimeMillis() - t0)
					+ " ms.");

		// Scans every table row, not just roots. A root is expanded only in ALL mode, to the
		// initial depth; any other invalid node is expanded one level.
		itr = getFilteredTableData(STRUCTURE_INVALID_TABLE_DATA_FILTER);
		while (itr.hasNext()) {
			StructureBeanNode node = (StructureBeanNode) itr.next();
			boolean didExpand = false;
			if (isRootNode(node)) {
				if (mode == ExpansionMode.ALL) {
					if (dbg)
						logger.debug("Performing initial expand on root node: "
								+ node.getObjectId());

					expandNode(node, getInitialExpandDepth());
					didExpand = true;
				}
			} else {
				if (dbg)
					logger.debug("Expanding node: " + node.getObjectId());

				expandNode(node);
				didExpand = true;
			}

			// In FIRST mode a root that was not expanded keeps its invalid flag, so the final
			// stage can still find it; in NONE mode roots are flagged valid without being
			// expanded.
			if (mode != ExpansionMode.FIRST) {
				node.setStructureValid(true);
			}

			// The rescan ends because expandNode flags the node it expanded as valid, so the new
			// scan no longer returns it.
			if (didExpand) {
				// restart - the structure may have changed
				itr = getFilteredTableData(STRUCTURE_INVALID_TABLE_DATA_FILTER);
			}
		}

		// The superclass validation runs only after all structural expansion, so it sees the nodes
		// added by this pass.
		super.validate(env);

		// Only the first root that is still invalid is expanded. The superclass validation is
		// repeated only if that expansion produced visible descendants, and the other roots are
		// then flagged valid without being expanded, so they stay collapsed.
		if (hasInvalidRoots && mode == ExpansionMode.FIRST) {
			itr = getFilteredRootNodes(STRUCTURE_INVALID_TABLE_DATA_FILTER);
			if (itr.hasNext()) {
				StructureBeanNode node = (StructureBeanNode) itr.next();
				if (dbg)
					logger.debug("Expanding first root node: "
							+ node.getObjectId());

				int expandedDescendantCount = expandNode(node,
						getInitialExpandDepth());
				if (expandedDescendantCount > 0)
					super.validate(env);

				node.setStructureValid(true);

				// mark the remaining invalid root nodes as valid
				itr = getFilteredRootNodes(STRUCTURE_INVALID_TABLE_DATA_FILTER);
				while (itr.hasNext()) {
					node = (StructureBeanNode) itr.next();
					node.setStructureValid(true);
				}
			}
		}

		if (dbg)
			logger.debug("Structure validated successfully");
	}

	@Override
	public synchronized boolean isValid() {
		// The bean is invalid if the superclass says so or if any table row still passes the
		// structure-invalid filter, which means validate still has work to do.
		if (!super.isValid())
			return false;

		if (new TableDataIterator(STRUCTURE_INVALID_TABLE_DATA_FILTER)
				.hasNext()) {
			if (logger.isDebugEnabled())
				logger.debug("[Invalid] Invalid structure");

			return false;
		}
		return true;
	}

	public synchronized StructureBeanNode addNode(StructureBeanNode parentNode,
			String relationshipId, String objectId, boolean from, int index)
			throws TVCException {
		// A null parent makes the new node a root, appended at the end, and the index is ignored.
		StructureBeanNode newNode = null;
		if (parentNode != null) {
			newNode = createStructureNode(relationshipId, objectId, from);
			// The index is clamped into range; for example, a parent with 3 children turns index 7
			// into 3, which appends, and index -2 into 0.
			if (index < 0) {
				index = 0;
			} else if (index > parentNode.getChildCount()) {
				index = parentNode.getChildCount();
			}
			parentNode.addChild(newNode, index);

			// The parent is flagged expanded so that the new child is visible under it.
			parentNode.setExpanded(true);
			// When expandable nodes are evaluated, the new node gets a trial one-level expansion:
			// no visible children marks it not expandable, otherwise it is collapsed again and
			// keeps its expandable state.
			if (EnvironmentUtils.isEvaluateExpandableNodes(getEnv())) {
				parentNode.setExpandable(true);
				if (expandNode(newNode) == 0) {
					newNode.setExpandable(false);
				} else {
					collapseNode(newNode);
				}
			}
		} else {
			newNode = addRoot(relationshipId, objectId);
		}
		// Every node added here, root or child, is flagged so that its evaluation runs again.
		newNode.setEvaluationRequired(true);
		return newNode;
	}

	public synchronized StructureBeanNode setRoot(String rootObjectId)
			throws TVCException {
		// Replaces all existing roots with one root that has no relationship id.
		return setRoot(null, rootObjectId);
	}

	public synchronized StructureBeanNode setRoot(String rootRelationshipId,
			String rootObjectId) throws TVCException {
		// Every current root is dropped, whatever its state, before the single new root is added.
		clearRootNodes();
		return addRoot(rootRelationshipId, rootObjectId);
	}

	public synchronized void addRoot(String rootObjectId) throws TVCException {
		addRoot(null, rootObjectId);
	}

	public synchronized StructureBeanNode addRoot(String relId, String objectId)
			throws TVCException {
		// Node creation is left to the subclass. The new root starts structure-invalid, so the
		// next validate collapses it and then expands it according to the mode.
		StructureBeanNode rootNode = createRootNode(objectId);
		rootNode.setRelationshipId(relId);
		rootNode.setStructureValid(false);
		this.rootNodes.add(rootNode);
		return rootNode;
	}

	public synchronized void changeRootNode(StructureBeanNode rootNode)
			throws TVCException {
		// Replaces the first root; with no roots the bounds check fails and is reported as an
		// IllegalStateException rather than an index error.
		try {
			changeRootNode(rootNode, 0);
		} catch (IndexOutOfBoundsException e) {
			throw new IllegalStateException();
		}
	}

	public synchronized void changeRootNode(StructureBeanNode rootNode,
			int index) throws TVCException {
		// The node is put at that index as given; its structure-valid flag is not changed.
		if (rootNode == null) {
			throw new NullPointerException();
		}
		if (index < 0 || index >= getRootCount()) {
			throw new IndexOutOfBoundsException();
		}
		rootNodes.set(index, rootNode);
	}

	public synchronized boolean removeRoot(String rootObjectId) {
		// Every root whose object id equals the given id is removed, so duplicates all go; a null
		// id removes nothing and returns false.
		boolean ret = false;
		if (rootObjectId != null) {
			Iterator<StructureBeanNode> i = getRootNodes();
			while (i.hasNext()) {
				StructureBeanNode node = (StructureBeanNode) i.next();
				if (rootObjectId.equals(node.getObjectId())) {
					i.remove();
					ret = true;
				}
			}
		}
		return ret;
	}

	public synchronized boolean removeRootNode(StructureBeanNode root) {
		// Matches by identity, not equals, and removes only the first match.
		if (root != null) {
			Iterator<StructureBeanNode> i = getRootNodes();
			while (i.hasNext()) {
				if (i.next() == root) {
					i.remove();
					return true;
				}
			}
		}
		return false;
	}

	public synchronized void clearRootNodes() {
		this.rootNodes.clear();
	}

	public synchronized int getRootCount() {
		return this.rootNodes.size();
	}

	public synchronized Iterator<StructureBeanNode> getRootNodes() {
		return this.rootNodes.iterator();
	}

	public synchronized Iterator<StructureBeanNode> getFilteredRootNodes(
			TableDataFilter filter) {
		return new TableDataIterator(getRootNodes(), filter);
	}

	public synchronized StructureBeanNode getRootNodeAt(int i) {
		return (StructureBeanNode) this.rootNodes.get(i);
	}

	public synchronized boolean isRootNode(StructureBeanNode node) {
		// Uses identity comparison, so a different node object with the same ids is not counted as
		// a root.
		if (node == null) {
			return false;
		}
		Iterator<?> i = getRootNodes();
		while (i.hasNext()) {
			if (i.next() == node) {
				return true;
			}
		}
		return false;
	}

	public boolean isRootNodesNavigable() {
		// True only with two or more roots; a single root gives nothing to navigate between.
		return this.rootNodes.size() > 1;
	}

	public synchronized void setInitialExpandDepth(int initialExpandDepth) {
		this.initialExpandDepth = initialExpandDepth;
	}

	public synchronized int getInitialExpandDepth() {
		return this.initialExpandDepth;
	}

	public synchronized void setInitialExpandMode(ExpansionMode mode) {
		initialMode = mode;
	}

	public synchronized ExpansionMode getInitialExpandMode() {
		return initialMode;
	}

	public void setMultiLevelExpandDepth(int multiLevelExpandDepth) {
		this.multiLevelExpandDepth = multiLevelExpandDepth;
	}

	public synchronized int getMultiLevelExpandDepth() {
		return this.multiLevelExpandDepth;
	}

	/**
	 * Expands each root by one level and returns the total of the visible-descendant counts that
	 * expandNode reports.
	 */
	public int expand() throws TVCException {
		int count = 0;
		for (Iterator<StructureBeanNode> i = getRootNodes(); i.hasNext();) {
			count += expandNode((StructureBeanNode) i.next());
		}
		return count;
	}

	/**
	 * Like expand, but passes the given level to each root; 0 requests full depth, subject to the
	 * support checks in expandNode.
	 */
	public int expand(int level) throws TVCException {
		int count = 0;
		for (Iterator<StructureBeanNode> i = getRootNodes(); i.hasNext();) {
			count += expandNode((StructureBeanNode) i.next(), level);
		}
		return count;
	}

	public int expandFully() throws TVCException {
		int count = 0;
		for (Iterator<StructureBeanNode> i = getRootNodes(); i.hasNext();) {
			count += expandNodeFully((StructureBeanNode) i.next());
		}
		return count;
	}

	public void collapse() throws TVCException {
		for (Iterator<StructureBeanNode> i = getRootNodes(); i.hasNext();) {
			collapseNode((StructureBeanNode) i.next());
		}
	}

	public int expandNode(StructureBeanNode node) throws TVCException {
		return expandNode(node, 1);
	}

	/**
	 * Level 0 stands for unlimited depth in expandNode and setExpanded.
	 */
	public int expandNodeFully(StructureBeanNode node) throws TVCException {
		return expandNode(node, 0);
	}

	/**
	 * Sets expanded flags on the subtree below node for the given depth without loading anything.
	 * Level 1 marks only node itself; level 0 continues as deep as the expanded flags allow.
	 */
	public static void setExpanded(StructureBeanNode node, int level) {
		setExpandedImpl(node, node, level);
	}

	private static void setExpandedImpl(StructureBeanNode root,
			StructureBeanNode node, int level) {
		// A childless node below the starting node counts as expanded only if the same object id
		// appears among its ancestors up to the starting node; the starting node, and any node
		// with children, is always flagged expanded.
		if (!node.hasChildren() && root != node) {

			// circular(?) check: Did we expand to a node that shows up twice
			// (circular structure)?
			String nodeObjectId = node.getObjectId();
			if (nodeObjectId != null) {
				boolean circular = false;
				// The walk stops at the starting node, so ancestors above the subtree being
				// expanded are not checked.
				for (StructureBeanNode parent = node.getParent(); parent != null; parent = parent
						.getParent()) {
					String parentObjectId = parent.getObjectId();
					if (parentObjectId != null
							&& parentObjectId.equals(nodeObjectId)) {
						circular = true;
						break;
					}
					if (parent == root)
						break;
				}

				// a childless node stays expanded only if its object shows up
				// again among its ancestors
				node.setExpanded(circular);
			} else {
				// if it has no object id, don't try to expand it(not really
				// valid)
				node.setExpanded(false);
			}
		} else {
			node.setExpanded(true);
		}

		// continue at specified level
		if (node.isExpanded() && level != 1) {
			// Level 0 stays 0 for unlimited depth. Example: level 3 flags node (3), its children
			// (2) and its grandchildren (1); recursion stops at level 1, so great-grandchildren
			// are left untouched.
			level = (level == 0) ? 0 : level - 1;
			for (Iterator<StructureBeanNode> i = node.getChildNodes(); i
					.hasNext();) {
				setExpandedImpl(root, i.next(), level);
			}
		}
	}

	public StructureBeanNode getRootNode() {
		// Returns the first root, or null when there are none.
		return (getRootCount() == 0) ? null : getRootNodeAt(0);
	}

	public Iterator<StructureBeanNode> getTableData() {
		return getNodes();
	}

	/**
	 * Only structure nodes can be removed; any other TableData is ignored.
	 */
	public void removeTableData(TableData data) {
		if (data instanceof StructureBeanNode) {
			removeNode((StructureBeanNode) data);
		}
	}

	public TableData getTableDataAt(int index) {
		return getNodeAt(index);
	}

	public int getTableDataCount() {
		return getNodeCount();
	}

	public boolean hasTableData() {
		return hasNodes();
	}

	/**
	 * A fresh lazy iterator in table order, built on the live root list.
	 */
	public Iterator<StructureBeanNode> getNodes() {
		return new StructureBeanNodeIterator();
	}

	public Iterator<StructureBeanNode> getNodes(String objectId) {
		return getTableData(objectId);
	}

	public Iterator<StructureBeanNode> getNodes(String relationshipId,
			String objectId) {
		return getTableData(relationshipId, objectId);
	}

	public synchronized boolean removeNode(StructureBeanNode node) {
		// A root is just removed from the root list; the descendant check below applies only to
		// non-root nodes.
		if (isRootNode(node)) {
			return removeRootNode(node);
		}

		// check if Node is part of the structure
		boolean canRemove = false;
		// The loop does not stop early: canRemove becomes true if node.isAncestor is true for any
		// root.
		for (Iterator<StructureBeanNode> i = getRootNodes(); i.hasNext();) {
			if (node.isAncestor(i.next())) {
				canRemove = true;
			}
		}
		if (!canRemove) {
			return false;
		}

		// A node without a parent cannot be detached and is reported as not removed.
		StructureBeanNode parent = (StructureBeanNode) node.getParent();
		if (parent == null) {
			return false;
		}

		parent.removeChild(node);
		// When expandable nodes are evaluated, a parent with no children left is flagged not
		// expandable, matching the trial expansion in addNode.
		if (EnvironmentUtils.isEvaluateExpandableNodes(getEnv())) {
			if (parent.getChildCount() == 0) {
				parent.setExpandable(false);
			}
		}
		return true;
	}

	public void removeNodes(String objectId) {
		removeTableData(objectId);
	}

	public void removeNodes(String relationshipId, String objectId) {
		removeTableData(relationshipId, objectId);
	}

	/**
	 * Maps a flat row index to a node, where each root takes one row followed by all its
	 * descendants. Example: roots A with 3 descendants and B with 2 give A=0, A's descendants 1 to
	 * 3, B=4, B's descendants 5 and 6; index 7 or more reaches the end of the roots and throws.
	 */
	public synchronized StructureBeanNode getNodeAt(int index) {
		int j = 0;
		int count;
		for (Iterator<StructureBeanNode> i = getRootNodes(); j <= index
				&& i.hasNext(); j += count) {
			StructureBeanNode rootNode = (StructureBeanNode) i.next();
			if (j == index) {
				return rootNode;
			}
			j++;
			count = rootNode.getDescendantCount();
			// After the j++ above, j is the row of the root's first descendant, so index - j is
			// the position within that root's descendants.
			if (index < j + count) {
				return rootNode.getDescendantAt(index - j);
			}
		}
		throw new IndexOutOfBoundsException(String.valueOf(index));
	}

	public synchronized int getNodeCount() {
		int count = 0;
		for (Iterator<StructureBeanNode> i = getRootNodes(); i.hasNext();) {
			// Each root counts itself plus its descendants; the example in getNodeAt gives
			// (3+1)+(2+1)=7, matching its valid index range 0 to 6.
			count += i.next().getDescendantCount() + 1;
		}
		return count;
	}

	public boolean hasNodes() {
		// True as soon as there is one root, even if it has no descendants.
		return getRootCount() > 0;
	}

	public boolean isInquirySupported(Inquiry inquiry) {
		// Whole-structure loading needs an inquiry that can evaluate a structure; root loading
		// only needs list evaluation, see isRootInquirySupported.
		return inquiry.canEvaluateStructure();
	}

	public synchronized boolean isRootInquirySupported(Inquiry inquiry) {
		return inquiry.canEvaluateList();
	}

	public synchronized void loadRootsFromInquiry(Inquiry inquiry, Environment env)
			throws TVCException {
		loadRootsFromInquiry(inquiry, env, false);
	}

	public synchronized void loadRootsFromInquiry(Inquiry inquiry,
			Environment env, boolean append) throws TVCException {
		long t0 = logger.isInfoEnabled() ? System.currentTimeMillis() : 0;
		// The inquiry runs before the roots are cleared, so an exception from it leaves the
		// current roots in place.
		ListResult listRes = inquiry.evaluateList(env);
		if (!append)
			clearRootNodes();
		String[] oids = listRes.getObjectId();
		String[] rids = listRes.getRelationshipId();
		if (oids != null) {
			// Relationship ids are used only when there is exactly one per object id; a missing or
			// mismatched array is ignored and every root is added with a null relationship id.
			if (rids == null || rids.length != oids.length) {
				for (String oid : oids) {
					addRoot(oid);
				}
			} else {
				for (int i = 0; i < oids.length; i++) {
					addRoot(rids[i], oids[i]);
				}
			}
		}
		if (logger.isInfoEnabled()) {
			long t1 = System.currentTimeMillis();
			logger.info("Loaded root nodes from inquiry [inquiry="
					+ inquiry.getName() + ", time=" + (t1 - t0) + "ms]");
		}
	}

	public InquirySupport getRootInquirySupport() {
		// Adapter that routes the generic inquiry-support calls to the root-loading methods, so
		// loading through it fills only the root list.
		return new InquirySupport() {

			public boolean isInquirySupported(Inquiry inquiry) {
				return AbstractStructureBean.this.isRootInquirySupported(inquiry);
			}

			public void loadFromInquiry(Inquiry inquiry, Environment env)
					throws TVCException {
				AbstractStructureBean.this.loadRootsFromInquiry(inquiry, env);
			}

			public void loadFromInquiry(Inquiry inquiry, Environment env,
					boolean append) throws TVCException {
				AbstractStructureBean.this
						.loadRootsFromInquiry(inquiry, env, append);
			}

		};
	}

	public synchronized void loadFromInquiry(Inquiry inquiry, Environment env,
			boolean append) throws TVCException {
		long t0 = logger.isInfoEnabled() ? System.currentTimeMillis() : 0;
		// When the environment carries no object id, the current first root's id is put into it as
		// context; this must happen before the roots are cleared below, and it leaves the
		// environment changed for the caller.
		if (env.getObjectId() == null && getRootCount() > 0) {
			String objectId = getRootNodeAt(0).getObjectId();
			if (objectId != null) {
				env.setObjectId(objectId);
			}
		}
		clearRootNodes();
		StructureResult structRes = inquiry.evaluateStructure(env);
		StructureResult.Node srcRoot = structRes.getRoot();
		setRoot(srcRoot.getOid()); // same id as srcRoot
		StructureBeanNode rootNode = getRootNode();
		// Flagged valid because the tree is fully built here, so validate neither collapses nor
		// re-expands it.
		rootNode.setStructureValid(true);
		loadIntoNode(rootNode, srcRoot);
		// The result's level count becomes the expansion depth, so the flags match the depth the
		// inquiry returned.
		setExpanded(rootNode, structRes.getLevelCount());
		if (logger.isInfoEnabled()) {
			long t1 = System.currentTimeMillis();
			logger.info("Loaded structure from inquiry [inquiry="
					+ inquiry.getName() + ", time=" + (t1 - t0) + "ms]");
		}
	}

	protected void loadIntoNode(StructureBeanNode into,
			StructureResult.Node source) throws TVCException {
		// A null child list means a leaf. Children are copied depth-first in source order, and the
		// recursion depth equals the depth of the source tree.
		List<StructureResult.Node> srcChildren = source.getChildren();
		if (srcChildren == null)
			return;

		for (int i = 0; i < srcChildren.size(); i++) {
			StructureResult.Node srcChild = (StructureResult.Node) srcChildren
					.get(i);
			StructureBeanNode child = createStructureNode(srcChild.getRelid(),
					srcChild.getOid(), srcChild.isFrom());
			// A child the subclass does not create is skipped together with its whole source
			// subtree.
			if (child != null) {
				into.addChild(child);
				loadIntoNode(child, srcChild);
			}
		}
	}

	public synchronized void loadRootsFromJPO(JPOName name, Environment env)
			throws TVCException {
		loadRootsFromJPO(name, env, false);
	}

	public synchronized void loadRootsFromJPO(JPOName name, Environment env,
			boolean append) throws TVCException {
		// The JPO is called before the roots are cleared, so an exception from it leaves the
		// current roots in place.
		List<Map<Object, Object>> mapList = JPOUtils.getObjectList(name, env);

		if (!append)
			clearRootNodes();

		// A null list is only logged; when not appending, the roots have already been cleared and
		// stay empty.
		if (mapList == null) {
			logger.warn("The JPO returned null [jpo=" + name + "]");
		} else {
			for (Iterator<Map<Object, Object>> i = mapList.iterator(); i
					.hasNext();) {
				Map<Object, Object> map = i.next();
				// Each map needs an object id under "id", with an optional relationship id under
				// "id[connection]"; entries without an object id are skipped.
				String objectId = (String) map.get("id");
				String relId = (String) map.get("id[connection]");
				if (objectId != null) {
					addRoot(relId, objectId);
				}
			}
		}
	}

	public synchronized JPOSupport getRootJPOSupport() {
		// Adapter that routes the generic JPO-support calls to the root-loading methods of this
		// bean.
		return new JPOSupport() {
			public void loadFromJPO(JPOName name, Environment env)
					throws TVCException {
				AbstractStructureBean.this.loadRootsFromJPO(name, env);
			}

			public void loadFromJPO(JPOName name, Environment env, boolean append)
					throws TVCException {
				AbstractStructureBean.this.loadRootsFromJPO(name, env, append);
			}
		};
	}

	/**
	 * Not supported. Use {@link #getRootJPOSupport()}.{@link JPOSupport#loadFromJPO(JPOName, Environment, boolean)}
	 * instead.
	 */
	public void loadFromJPO(JPOName name, Environment env, boolean append)
			throws TVCException {
		throw new UnsupportedOperationException(
				"loadFromJPO(...) is not supported");
	}

	public void addStructureListener(StructureListener listener) {
		// A null listener is ignored, and one equal to a listener already registered is not added
		// twice.
		if (listener != null && listeners.indexOf(listener) == -1) {
			listeners.add(listener);
		}
	}

	public void removeStructureListener(StructureListener listener) {
		listeners.remove(listener);
	}

	protected StructureListener[] getStructureListeners() {
		// Events are dispatched from this array copy, so a listener that adds or removes listeners
		// while being notified does not change the loop in progress.
		return (StructureListener[]) listeners
				.toArray(new StructureListener[listeners.size()]);
	}

	protected synchronized void fireStructureExpandEvent(StructureBeanNode node) {
		StructureListener[] listeners = getStructureListeners();
		if (listeners.length > 0) {
			// One event object is shared by every listener, and listeners are called in the order
			// they were registered.
			StructureEvent e = new StructureEvent(this, node);
			for (int i = 0; i < listeners.length; i++) {
				listeners[i].nodeExpanded(e);
			}
		}
	}

	protected synchronized void fireStructureCollapseEvent(StructureBeanNode node) {
		StructureListener[] listeners = getStructureListeners();
		if (listeners.length > 0) {
			StructureEvent e = new StructureEvent(this, node);
			for (int i = 0; i < listeners.length; i++) {
				listeners[i].nodeCollapsed(e);
			}
		}
	}

	public synchronized void sort(Environment env) throws TVCException {
		// The roots are sorted first and then every subtree, all with the same comparator built
		// from this bean's settings.
		Comparator<StructureBeanNode> comparator = createTableDataComparator();
		Collections.sort(rootNodes, comparator);
		for (Iterator<StructureBeanNode> i = getRootNodes(); i.hasNext();) {
			sortImpl(i.next(), comparator);
		}
	}

	protected Comparator<StructureBeanNode> createTableDataComparator() {
		return new TableDataComparator<StructureBeanNode>(this);
	}

	protected void sortImpl(StructureBeanNode node,
			Comparator<StructureBeanNode> comparator) {
		// Children are sorted before recursing into them, so every level ends up ordered; the
		// recursion depth equals the tree depth.
		node.sortChildNodes(comparator);
		Iterator<StructureBeanNode> itr = node.getChildNodes();
		while (itr.hasNext()) {
			sortImpl(itr.next(), comparator);
		}
	}

	/**
	 * Create a root node for this structure object
	 * 
	 * @param objectId
	 *            The O-ID of the new root node (may be null)
	 * @return The new root node
	 * @throws TVCException
	 *             If the node couldn't be created properly
	 */
	protected abstract StructureBeanNode createRootNode(String objectId)
			throws TVCException;

	/**
	 * Create a node for this structure object
	 * 
	 * @param relationshipId
	 *            The R-ID of the new node (may be null)
	 * @param objectId
	 *            The O-ID of the new node (may be null)
	 * @param from
	 *            The from-ID of the new node
	 * @return The new node
	 * @throws TVCException
	 *             If the node couldn't be created properly
	 */
	protected abstract StructureBeanNode createStructureNode(
			String relationshipId, String objectId, boolean from)
			throws TVCException;

	@Override
	protected void onNavigate(TableBean<? extends TableData> table,
			String objectId) throws TVCException {
		// When the navigation target is a structure, it receives this bean's expansion and
		// visibility settings and has this bean's listeners registered on it too.
		super.onNavigate(table, objectId);
		if (table instanceof StructureBean) {
			StructureBean structure = (StructureBean) table;
			structure.setInitialExpandMode(getInitialExpandMode());
			structure.setInitialExpandDepth(getInitialExpandDepth());
			structure.setMultiLevelExpandDepth(getMultiLevelExpandDepth());
			structure.setAllowHideSingleRootNode(isAllowHideSingleRootNode());
			structure.setAllowInconsistentVisibleStructure(getAllowInconsistentVisibleStructure());
			StructureListener[] listeners = getStructureListeners();
			for (int i = 0; i < listeners.length; i++) {
				structure.addStructureListener(listeners[i]);
			}
		}
	}

	public synchronized boolean isVisibleChild(StructureBeanNode node,
			StructureBeanNode child) {
		// Each of these visible-child queries walks the visible children from the start, so its
		// cost grows with the number of children.
		Iterator<?> itr = getVisibleChildNodes(node);
		while (itr.hasNext()) {
			if (itr.next() == child)
				return true;
		}
		return false;
	}

	public synchronized boolean isFirstVisibleChild(StructureBeanNode node,
			StructureBeanNode child) {
		Iterator<?> itr = getVisibleChildNodes(node);
		// Only the first visible child is compared; a hidden first child is skipped by the
		// iterator.
		if (itr.hasNext() && itr.next() == child)
			return true;

		return false;
	}

	public synchronized boolean isLastVisibleChild(StructureBeanNode node,
			StructureBeanNode child) {
		Iterator<?> itr = getVisibleChildNodes(node);
		while (itr.hasNext()) {
			// True only when child is found and no visible child follows it.
			if (itr.next() == child)
				return !itr.hasNext();
		}
		return false;
	}

	public synchronized StructureBeanNode getVisibleChildAt(
			StructureBeanNode node, int index) {
		Iterator<StructureBeanNode> itr = getVisibleChildNodes(node);
		// Returns null when index is negative or not less than the number of visible children.
		for (int i = 0; itr.hasNext(); i++) {
			StructureBeanNode child = itr.next();
			if (index == i)
				return child;
		}
		return null;
	}

	public synchronized int getVisibleChildIndex(StructureBeanNode node,
			StructureBeanNode child) {
		Iterator<StructureBeanNode> itr = getVisibleChildNodes(node);
		for (int i = 0; itr.hasNext(); i++) {
			if (child == itr.next())
				return i;
		}
		// -1 means child is not a visible child of node.
		return -1;
	}

	public synchronized Iterator<StructureBeanNode> getVisibleChildNodes(
			final StructureBeanNode node) {
		// Look-ahead iterator: hasNext stages the next non-null visible child in next, and next()
		// hands it out and clears the stage. Visibility is tested when hasNext runs, not when the
		// iterator is created.
		return new Iterator<StructureBeanNode>() {
			StructureBeanNode next;
			Iterator<StructureBeanNode> allChildren = node.getChildNodes();

			public boolean hasNext() {
				if (next == null) {
					while (allChildren.hasNext()) {
						next = (StructureBeanNode) allChildren.next();
						if (next != null && isVisible(next))
							break;
						next = null;
					}
				}
				return next != null;
			}

			public StructureBeanNode next() {
				if (!hasNext())
					throw new NoSuchElementException();
				StructureBeanNode o = next;
				next = null;
				return o;
			}

			public void remove() {
				throw new UnsupportedOperationException(
						"remove() not supported");
			}
		};
	}

	public synchronized int getVisibleChildCount(StructureBeanNode node) {
		return IteratorUtils2.countElements(getVisibleChildNodes(node));
	}

	public synchronized boolean hasVisibleChildren(StructureBeanNode node) {
		Iterator<StructureBeanNode> itr = getVisibleChildNodes(node);
		return itr.hasNext();
	}

	@Override
	protected void onViewChanged() {
		super.onViewChanged();
		// With the flag set, a view change flags every root invalid, so the next validate
		// collapses them and expands again according to the mode.
		if (this.getCollapseOnFilterChange())
			this.invalidateRootNodes();
	}

	@Override
	protected void onVisualsChanged() {
		// When the flag is off, neither the superclass handler nor the root invalidation runs.
		if (this.getCollapseOnFilterChange()) {
			super.onVisualsChanged();
			this.invalidateRootNodes();
		}
	}

	protected void invalidateRootNodes() {
		// Only the roots are flagged; validate's first stage collapses each of them, which covers
		// their subtrees.
		Iterator<StructureBeanNode> i = getRootNodes();
		while (i.hasNext()) {
			i.next().setStructureValid(false);
		}
	}

	/**
	 * Walks the nodes in table order: a root, then every node from its getDescendantNodes
	 * iterator, then the next root. remove() sends the call to whichever underlying iterator
	 * returned the current node.
	 */
	protected class StructureBeanNodeIterator implements
			Iterator<StructureBeanNode> {
		protected Iterator<StructureBeanNode> roots;
		protected Iterator<StructureBeanNode> descendants;
		protected StructureBeanNode next;
		protected StructureBeanNode current;
		protected boolean wasRoot;

		public StructureBeanNodeIterator() {
			roots = AbstractStructureBean.this.getRootNodes();
		}

		public boolean hasNext() {
			if (next == null) {
				// wasRoot means the node last handed out came from the root list, so its
				// descendants iterator is opened only now, once that root has been returned.
				if (wasRoot) {
					descendants = current.getDescendantNodes();
					wasRoot = false;
				}
				if (descendants != null && descendants.hasNext()) {
					next = (StructureBeanNode) descendants.next();
				} else if (roots.hasNext()) {
					next = (StructureBeanNode) roots.next();
					wasRoot = true;
				}
			}
			return next != null;
		}

		public StructureBeanNode next() {
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			current = next;
			next = null;
			return current;
		}

		public void remove() {
			if (current == null) {
				throw new NoSuchElementException();
			}
			// Identity against the root list decides whether current came from the roots iterator
			// or from the descendants iterator.
			if (!AbstractStructureBean.this.isRootNode(current)) {
				descendants.remove();
			} else {
				roots.remove();
			}
		}
	}

	/**
	 * Provides an {@link Iterator} which guarantees that no {@link StructureBeanNode} is
	 * retrieved unless it satisfies the provided {@link TableDataFilter} and/or no ancestor
	 * is filtered out.
	 */
	public static class ConsistentNodeIterator implements
			Iterator<StructureBeanNode> {

		/**
		 * Staged node that hasNext has already accepted and next() has not yet returned.
		 */
		private StructureBeanNode next;

		/**
		 * Holds one child iterator per depth, with the root iterator at the bottom; the top
		 * iterator is the level being read.
		 */
		private final Stack<Iterator<? extends StructureBeanNode>> iterators = new Stack<Iterator<? extends StructureBeanNode>>();
		private final TableDataFilter filter;
		private final boolean filterRootNodes;

		/**
		 * @param rootNodes
		 *            the {@link Iterator} encapsulating all root nodes
		 * @param filter
		 *            the {@link TableDataFilter}
		 * @param filterRootNodes
		 *            if <code>true</code>, root nodes are subject to the
		 *            filter. if <code>false</code>, they're always accepted by
		 *            this {@link Iterator}
		 * @throws NullPointerException
		 *             if <code>rootNodes</code> or <code>filter</code> is
		 *             <code>null</code>
		 */
		public ConsistentNodeIterator(Iterator<? extends StructureBeanNode> rootNodes,
				TableDataFilter filter, boolean filterRootNodes) {
			super();
			if (rootNodes == null)
				throw new NullPointerException();
			if (filter == null)
				throw new NullPointerException();
			this.iterators.push(rootNodes);
			this.filter = filter;
			this.filterRootNodes = filterRootNodes;
		}

		/**
		 * {@inheritDoc}
		 */
		public boolean hasNext() {
			// Repeated hasNext calls return the staged node without advancing.
			if (this.next != null)
				return true;

			while (!iterators.isEmpty()) {
				Iterator<? extends StructureBeanNode> i = iterators.peek();
				while (i.hasNext()) {
					this.next = i.next();
					// A stack size of one means the candidate is a root, which is exempt from the
					// filter when filterRootNodes is false.
					if ((!this.filterRootNodes && this.iterators.size() <= 1)
							|| this.filter.accept(next)) {
						// An accepted node's children are pushed, so its subtree is read next in
						// pre-order; a rejected node's children are never pushed, so nothing under
						// it is returned. Example: a visible root R with a hidden child C and a
						// visible grandchild G yields R only.
						this.iterators.push(next.getChildNodes());
						return true;
					}
					this.next = null;
				}
				// An exhausted level is popped, so reading resumes at the parent's siblings.
				this.iterators.pop();
			}
			return false;
		}

		/**
		 * {@inheritDoc}
		 */
		public StructureBeanNode next() {
			if (!this.hasNext())
				throw new NoSuchElementException();
			StructureBeanNode o = this.next;
			this.next = null;
			return o;
		}

		/**
		 * Always throws {@link UnsupportedOperationException}!
		 * 
		 * @throws UnsupportedOperationException
		 *             always!
		 */
		public void remove() {
			throw new UnsupportedOperationException("remove() not supported");
		}

	}

	public boolean isToFlatTableSupported() {
		return true;
	}

	public FlatTableBean toFlatTable() throws TVCException {
		// Wraps this bean in a flattened view that loads roots and relationships and is not
		// navigated as a flat table.
		FlattenedStructureBean flat = new FlattenedStructureBean(this);
		flat.setLoadRoots(true);
		flat.setLoadRelationships(true);
		flat.setNavigateAsFlat(false);
		return flat;
	}

	public void accept(StructureBeanNodeVisitor visitor) {
		// The visitor is checked up front, so a null visitor fails even when there are no roots.
		if (visitor == null)
			throw new NullPointerException();

		for (Iterator<StructureBeanNode> i = getRootNodes(); i.hasNext();) {
			i.next().accept(visitor);
		}
	}

	public boolean isFiltersCombinable() {
		return true;
	}

	public synchronized int expandNode(StructureBeanNode node, int levels)
			throws TVCException {
		// A null node expands nothing and reports 0.
		if (node == null)
			return 0;

		if (logger.isDebugEnabled()) {
			logger.debug("Expanding node [objectId=" + node.getObjectId()
					+ ", relId=" + node.getRelationshipId() + ", expandDepth="
					+ levels + "]");
		}

		boolean traced = Tracer.startTrace();
		int count = 0;

		try {
			// The expanded flag is cleared first, so setExpanded below rebuilds it from the
			// children loaded now.
			if (node.isExpanded())
				node.setExpanded(false);

			// A negative depth is treated as its absolute value; for example, -3 becomes 3.
			if (levels < 0)
				levels = -levels;

			// Level 0 falls to 1 without full-expand support. When full expand is supported, level
			// 0 still falls to 1 unless multi-level expand is supported as well, since the else
			// branch sees 0 as not equal to 1.
			if (!isFullExpandSupported() && levels == 0) {
				levels = 1;
			} else {
				if (!isMultiLevelExpandSupported() && levels != 1) {
					levels = 1;
				}
			}

			// The subclass loads the children first; setExpanded can flag only what is present
			// after that call.
			doExpandNode(node, levels);
			setExpanded(node, levels);

			node.setStructureValid(true);

			fireStructureExpandEvent(node);

			// The result counts visible nodes under node that are reachable through expanded
			// nodes; this is the count addNode and validate test against zero.
			count = countVisibleChildNodes(node);

		} finally {
			if (traced) {
				// The trace message counts again and runs in the finally block, so it is also
				// computed when the expansion threw.
				Tracer.endTrace("Expanded node [levels=" + levels
						+ ", descendantCount="
						+ countVisibleChildNodes(node) + ", objectId="
						+ node.getObjectId() + "]");
			}
		}

		return count;
	}

	protected int countVisibleChildNodes(StructureBeanNode node) {
		int count = 0;
		for (Iterator<StructureBeanNode> i = getVisibleChildNodes(node); i
				.hasNext();) {
			StructureBeanNode child = i.next();
			// Example: two visible children, one of them expanded with three visible children,
			// gives 2 + 3 = 5; children that are not expanded add only themselves.
			count += 1 + (child.isExpanded() ? countVisibleChildNodes(child) : 0);
		}
		return count;
	}

	protected abstract void doExpandNode(StructureBeanNode node, int levels)
			throws TVCException;

	public synchronized void collapseNode(StructureBeanNode node)
			throws TVCException {
		// A null node is ignored. The subclass hook runs first, then the expanded flag is cleared
		// on each node the visitor reaches, and only then are listeners notified.
		if (node != null) {
			doCollapseNode(node);
			node.accept(COLLAPSER);
			fireStructureCollapseEvent(node);
		}
	}

	protected abstract void doCollapseNode(StructureBeanNode node)
			throws TVCException;

	/**
	 * Holds no state, so one shared instance serves every collapse.
	 */
	private static final StructureBeanNodeVisitor COLLAPSER = new StructureBeanNodeVisitor() {
		public void visit(StructureBeanNode node) {
			node.setExpanded(false);
		}
	};

}
