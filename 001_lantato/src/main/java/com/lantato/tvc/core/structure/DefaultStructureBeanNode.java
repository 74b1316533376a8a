/*
 * Represents one row of a tree-shaped table as a node with a parent reference and an ordered list
 * of children. Its tree state (connection direction, expanded, structure-valid, expunged,
 * expandable) is kept as extra bits in the flag word it inherits, through set and isSet. Linking a
 * child through addChild calls setParent, which writes the parent's object and connection ids into
 * the child's data, and a later put of "id" or "id[connection]" pushes the new value down to the
 * direct children. Visibility, level and index walk up the parent chain, while descendant lookups
 * walk down depth-first through DescendantNodesIterator.
 */
package com.lantato.tvc.core.structure;

import com.lantato.tvc.commons.collections15.IteratorUtils;
import com.lantato.tvc.commons.collections15.Predicate;
import com.lantato.tvc.core.table.DefaultTableData;
import com.lantato.tvc.core.table.TableBeanProxy;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.core.util.IteratorUtils2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Stack;

import matrix.db.BusinessObject;
import matrix.db.ExpandRelationship;
import matrix.db.Relationship;

public class DefaultStructureBeanNode extends DefaultTableData implements StructureBeanNode {
	/**
	 * Node flags occupy bits 16 to 20 of the inherited flag word; FROM records the direction of
	 * the connection that leads to this node's object.
	 */
	protected static final int FROM = 1 << 16;
	protected static final int EXPANDED = 1 << 17;
	protected static final int STRUCTURE_VALID = 1 << 18;
	protected static final int EXPUNGED = 1 << 19;
	protected static final int EXPANDABLE = 1 << 20;

	private StructureBeanNode parent;

	/**
	 * Java serialization hook: whatever getHashMap returns is written in place of the node, so the
	 * parent and child links are not part of the serialized form.
	 */
	private Object writeReplace() {
		return getHashMap();
	}

	@Override
	protected int getDefaultFlags() {
		// A new node starts structure-valid and expandable but collapsed; FROM is set afterwards
		// by the constructor.
		return super.getDefaultFlags() | STRUCTURE_VALID | EXPANDABLE;
	}

	/**
	 * Order in this list is the order used by getChildAt, getChildIndex, getIndex and the
	 * descendant iteration; sortChildNodes reorders it in place.
	 */
	private final List<StructureBeanNode> children = new ArrayList<StructureBeanNode>();

	public DefaultStructureBeanNode(long id, String objectId, TableBeanProxy table) {
		this(id, null, objectId, table);
	}

	public DefaultStructureBeanNode(long id, String relationshipId, String objectId, TableBeanProxy table) {
		this(id, relationshipId, objectId, true, table);
	}

	public DefaultStructureBeanNode(long id, String relationshipId, String objectId, boolean from, TableBeanProxy table) {
		super(id, relationshipId, objectId, table);
		setFrom(from);
	}

	public DefaultStructureBeanNode(long id, BusinessObject bo, TableBeanProxy table) {
		// A root node built from a business object has no relationship id and counts as a "from"
		// node.
		this(id, null, bo.getObjectId(), true, table);
	}

	public DefaultStructureBeanNode(long id, ExpandRelationship er, TableBeanProxy table) {
		// The node's object is the far end of the relationship: if the expansion went "from", it
		// takes the to-end object, otherwise the from-end object.
		this(id, er.getName(), er.isFrom() ? er.getTo().getObjectId() : er.getFrom().getObjectId(), er.isFrom(), table);
	}

	public DefaultStructureBeanNode(long id, Relationship relationship, boolean from, TableBeanProxy table) {
		this(id, relationship.getName(), from ? relationship.getTo().getObjectId() : relationship.getFrom().getObjectId(), from, table);
	}

	/**
	 * Deep copy: each child of the original is copied recursively with this new node as its
	 * parent. The parent field is assigned directly rather than through setParent, so no
	 * parent::id entries are written here.
	 */
	public DefaultStructureBeanNode(StructureBeanNode parent, DefaultStructureBeanNode original, TableBeanProxy table) {
		super(original, table);
		this.parent = parent;
		for (StructureBeanNode child : original.children) {
			this.children.add(child.copy(this, table));
		}
	}

	@Override
	public TableData copy(TableBeanProxy table) {
		// Without a parent, the copy is a detached root that holds the whole copied subtree.
		return copy(null, table);
	}

	@Override
	public StructureBeanNode copy(StructureBeanNode parent, TableBeanProxy table) {
		return new DefaultStructureBeanNode(parent, this, table);
	}

	@Override
	public Object put(Object key, Object value) {
		// Before the value is stored, a change of "id" or "id[connection]" is mirrored into each
		// direct child as "parent::id" or "parent::id[connection]". The child's own put receives a
		// different key, so the change does not travel further down the tree.
		if (key != null) {
			if (key.equals("id")) {
				for (Iterator<StructureBeanNode> itr = getChildNodes(); itr.hasNext();) {
					itr.next().put("parent::id", value);
				}
			} else if (key.equals("id[connection]")) {
				for (Iterator<StructureBeanNode> itr = getChildNodes(); itr.hasNext();) {
					itr.next().put("parent::id[connection]", value);
				}
			}
		}
		return super.put(key, value);
	}

	@Override
	public boolean isVisible() {
		// A node shows only if it is visible itself and every ancestor up to the root is both
		// expanded and visible; for example, a collapsed grandparent hides the node even when its
		// parent is expanded.
		boolean visible = super.isVisible();
		if (!visible) {
			return false;
		}
		StructureBeanNode parent = getParent();
		if (parent != null) {
			visible = parent.isExpanded() && parent.isVisible();
		}
		return visible;
	}

	@Override
	public boolean isFrom() {
		return isSet(FROM);
	}

	@Override
	public void setFrom(boolean from) {
		set(FROM, from);
	}

	@Override
	public boolean isExpanded() {
		return isSet(EXPANDED);
	}

	@Override
	public void setExpanded(boolean expanded) {
		set(EXPANDED, expanded);
	}

	@Override
	public void setExpandable(boolean expandable) {
		set(EXPANDABLE, expandable);
	}

	@Override
	public boolean isExpandable() {
		return isSet(EXPANDABLE);
	}

	@Override
	public void setStructureValid(boolean structureValid) {
		set(STRUCTURE_VALID, structureValid);
	}

	@Override
	public boolean isStructureValid() {
		return isSet(STRUCTURE_VALID);
	}

	@Override
	public void setParent(StructureBeanNode parent) {
		// Writes the parent's object and connection ids into this node's data, or clears both when
		// the parent is null. The parent's child list is not changed here; addChild does that
		// step.
		if (parent != null) {
			putData("parent::id", parent.getObjectId());
			putData("parent::id[connection]", parent.getRelationshipId());
		} else {
			putData("parent::id", null);
			putData("parent::id[connection]", null);
		}
		this.parent = parent;
	}

	@Override
	public StructureBeanNode getParent() {
		return parent;
	}

	@Override
	public boolean hasParent() {
		return parent != null;
	}

	@Override
	public int getLevel() {
		// Counts the ancestors, so a root is level 0 and its direct children are level 1.
		int i = 0;
		for (StructureBeanNode n = this; n.hasParent(); n = n.getParent()) {
			i++;
		}
		return i;
	}

	@Override
	public int getIndex() {
		// Adds up, along the path to the root, each node's position in its parent's child list;
		// for example, the third child (position 2) of a parent that sits at position 1 under the
		// root gives 3.
		int i = 0;
		for (StructureBeanNode n = this; n.hasParent(); n = n.getParent()) {
			i += n.getParent().getChildIndex(n);
		}
		return i;
	}

	@Override
	public boolean isParent(StructureBeanNode node) {
		return parent != null && parent == node;
	}

	@Override
	public boolean isAncestor(StructureBeanNode node) {
		// Walks up the parent chain one node at a time, comparing by identity.
		if (parent != null) {
			if (parent == node) {
				return true;
			} else {
				return parent.isAncestor(node);
			}
		}
		return false;
	}

	@Override
	public void addChild(StructureBeanNode child) {
		addChild(child, children.size());
	}

	@Override
	public void addChild(StructureBeanNode child, int index) {
		// A null child is ignored, and a child that is already an ancestor of this node is
		// rejected because adding it would form a cycle. The index is clamped to 0..size, so -3
		// inserts at the front and 99 appends. A node that is already a child (checked by
		// identity) is left where it is.
		if (child != null) {
			if (isAncestor(child)) {
				throw new IllegalArgumentException("node can't be added to itself");
			}
			if (index < 0) {
				index = 0;
			}
			if (index > children.size()) {
				index = children.size();
			}
			if (!isChild(child)) {
				children.add(index, child);
				child.setParent(this);
			}
		}
	}

	@Override
	public boolean removeChild(StructureBeanNode child) {
		if (child != null) {
			// Removes the first entry equal to child, as List.remove does. The child's parent
			// reference and its parent::id data are left as they were.
			return children.remove(child);
		}
		return false;
	}

	@Override
	public boolean removeChildNodes() {
		return removeChildNodes(false);
	}

	@Override
	public boolean removeChildNodes(boolean expunge) {
		// Returns true only if there were children. With expunge set, each child subtree is torn
		// down before the list is cleared.
		boolean empty = children.isEmpty();
		if (!empty) {
			if (expunge) {
				for (Iterator<StructureBeanNode> i = getChildNodes(); i.hasNext();) {
					i.next().expunge();
				}
			}
			children.clear();
		}
		return !empty;
	}

	@Override
	public boolean isChild(StructureBeanNode child) {
		if (child != null) {
			for (Iterator<StructureBeanNode> itr = children.iterator(); itr.hasNext();) {
				if (itr.next() == child) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public boolean isFirstChild(StructureBeanNode child) {
		if (child != null && !children.isEmpty()) {
			return children.get(0) == child;
		}
		return false;
	}

	@Override
	public boolean isLastChild(StructureBeanNode child) {
		if (child != null && !children.isEmpty()) {
			return children.get(children.size() - 1) == child;
		}
		return false;
	}

	@Override
	public StructureBeanNode getChildAt(int index) {
		// Steps linearly through the children. A negative index returns the first child, and an
		// index at or beyond the child count throws IndexOutOfBoundsException.
		Iterator<StructureBeanNode> itr = getChildNodes();
		for (int i = 0; i < index && itr.hasNext(); i++) {
			itr.next();
		}
		if (!itr.hasNext()) {
			throw new IndexOutOfBoundsException(String.valueOf(index));
		}
		return itr.next();
	}

	@Override
	public int getChildIndex(StructureBeanNode child) {
		// Returns -1 when the child is not in the list.
		return children.indexOf(child);
	}

	@Override
	public Iterator<StructureBeanNode> getChildNodes() {
		if (children != null) {
			return children.iterator();
		}
		return IteratorUtils2.emptyIterator();
	}

	@Override
	public Iterator<StructureBeanNode> getChildNodes(final String relationshipId, final String objectId, final boolean from) {
		// The direction must match exactly, while a null relationshipId or objectId acts as a
		// wildcard for that field.
		return IteratorUtils.filteredIterator(getChildNodes(), new Predicate<StructureBeanNode>() {
			@Override
			public boolean evaluate(StructureBeanNode node) {
				if (from != node.isFrom()) {
					return false;
				}
				if (relationshipId != null && !relationshipId.equals(node.getRelationshipId())) {
					return false;
				}
				if (objectId != null && !objectId.equals(node.getObjectId())) {
					return false;
				}
				return true;
			}
		});
	}

	@Override
	public int getChildCount() {
		return children.size();
	}

	@Override
	public boolean hasChildren() {
		return !children.isEmpty();
	}

	@Override
	public synchronized void sortChildNodes(Comparator<? super StructureBeanNode> comparator) {
		// Locks on this node while the child list is sorted in place; the change moves getChildAt
		// and getIndex results.
		Collections.sort(children, comparator);
	}

	@Override
	public boolean isDescendant(StructureBeanNode descendant) {
		if (descendant != null) {
			// Searches the whole subtree depth-first, comparing by identity.
			for (Iterator<StructureBeanNode> itr = getDescendantNodes(); itr.hasNext();) {
				if (itr.next() == descendant) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public StructureBeanNode getDescendantAt(int index) {
		// Indexes in pre-order: with children A (which has child A1) and B, index 0 is A, 1 is A1
		// and 2 is B.
		Iterator<StructureBeanNode> itr = getDescendantNodes();
		for (int i = 0; i < index && itr.hasNext(); i++) {
			itr.next();
		}
		if (!itr.hasNext()) {
			throw new IndexOutOfBoundsException(String.valueOf(index));
		}
		return itr.next();
	}

	@Override
	public Iterator<StructureBeanNode> getDescendantNodes() {
		return new DescendantNodesIterator(getChildNodes());
	}

	@Override
	public int getDescendantCount() {
		return countDescendantImpl(this);
	}

	private static int countDescendantImpl(StructureBeanNode node) {
		// Adds the direct child count to each child's own descendant count, recursing down the
		// subtree.
		int count = node.getChildCount();
		for (Iterator<StructureBeanNode> i = node.getChildNodes(); i.hasNext();) {
			count += countDescendantImpl(i.next());
		}
		return count;
	}

	@Override
	public boolean hasDescendant() {
		// Any child is a descendant, so having children is the same as having descendants.
		return hasChildren();
	}

	@Override
	public void expunge() {
		// Data, row and parent are dropped first. The children are expunged recursively before the
		// list is cleared, so the whole subtree is torn down, and the node is finally marked
		// EXPUNGED.
		clear();
		row = null;
		parent = null;
		for (Iterator<StructureBeanNode> iterator = getChildNodes(); iterator.hasNext();) {
			iterator.next().expunge();
		}
		children.clear();
		unsetProxy();
		set(EXPUNGED, true);
	}

	@Override
	public final boolean isExpunged() {
		return isSet(EXPUNGED);
	}

	/**
	 * Wraps the child list iterator and records the last returned node, so that remove is allowed
	 * only once after each next.
	 */
	protected class ChildNodesIterator implements Iterator<StructureBeanNode> {
		protected Iterator<StructureBeanNode> iterator;
		protected StructureBeanNode current;

		public ChildNodesIterator() {
			if (children != null) {
				this.iterator = children.iterator();
			}
		}

		@Override
		public boolean hasNext() {
			return iterator != null && iterator.hasNext();
		}

		@Override
		public StructureBeanNode next() {
			if (iterator == null) {
				throw new NoSuchElementException();
			}
			return current = iterator.next();
		}

		@Override
		public void remove() {
			// current is reset after a removal, so a second remove without a new next throws
			// NoSuchElementException.
			if (current != null && iterator != null) {
				iterator.remove();
				current = null;
			} else {
				throw new NoSuchElementException();
			}
		}
	}

	/**
	 * Depth-first iterator over all nodes below the given children.
	 */
	public static class DescendantNodesIterator implements Iterator<StructureBeanNode> {
		/**
		 * The stack holds the iterators of the levels above the one in use, and current is the
		 * node returned last; that node's children are visited before its siblings, which gives
		 * pre-order.
		 */
		protected Stack<Iterator<? extends StructureBeanNode>> iteratorStack = new Stack<Iterator<? extends StructureBeanNode>>();
		protected Iterator<? extends StructureBeanNode> iterator;
		protected StructureBeanNode next;
		protected StructureBeanNode current;

		public DescendantNodesIterator(Iterator<? extends StructureBeanNode> children) {
			this.iterator = children;
		}

		@Override
		public StructureBeanNode next() {
			// hasNext fills the one-node lookahead in next, so calling it more than once does not
			// advance the iteration.
			if (!hasNext()) {
				throw new NoSuchElementException();
			}
			current = next;
			next = null;
			return current;
		}

		@Override
		public boolean hasNext() {
			if (next == null) {
				initNext();
			}
			return next != null;
		}

		@Override
		public void remove() {
			// Delegates to the iterator of the level currently in use.
			iterator.remove();
		}

		protected void initNext() {
			// The iterator first descends into the children of the node returned last, saving its
			// current level on the stack, and then pops back up while levels are exhausted. Trace
			// for children A (with child A1) and B: after A it descends to A1; after A1 it finds
			// A1 childless, pops A's level (exhausted), pops the root level and yields B.
			if (current != null) {
				iteratorStack.push(iterator);
				iterator = current.getChildNodes();
			}
			while (!iterator.hasNext() && !iteratorStack.isEmpty()) {
				iterator = iteratorStack.pop();
			}
			if (iterator.hasNext()) {
				next = iterator.next();
			} else {
				next = null;
			}
		}
	}

	@Override
	public void accept(StructureBeanNodeVisitor visitor) {
		// Visits in pre-order: this node first, then each child subtree in list order.
		visitor.visit(this);
		for (Iterator<StructureBeanNode> i = getChildNodes(); i.hasNext();) {
			StructureBeanNode child = i.next();
			child.accept(visitor);
		}
	}

}
