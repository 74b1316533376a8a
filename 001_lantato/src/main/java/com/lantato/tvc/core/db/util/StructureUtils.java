package com.lantato.tvc.core.db.util;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.util.IteratorUtils2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.ExpansionWithSelect;
import matrix.db.RelationshipWithSelect;
import matrix.util.StringList;

/**
 * Common business/relationships related utility operations.
 */
public class StructureUtils
{
	private StructureUtils()
	{
	}

	/**
	 * Creates one tree node for an object and the relationship leading to it; the relationship is
	 * null for the root.
	 */
	public interface NodeFactory
	{
		public Node create(BusinessObjectWithSelect bows, RelationshipWithSelect rws) throws TVCException;
	}

	public interface Node
	{
		public void addChild(Node child);

		public Iterator<? extends Node> getChildren();
	}

	public static class DefaultNode
			implements
				Node
	{
		private final BusinessObjectWithSelect bows;
		private final RelationshipWithSelect rws;
		private List<Node> children;

		public DefaultNode(BusinessObjectWithSelect bows, RelationshipWithSelect rws)
		{
			super();
			this.bows = bows;
			this.rws = rws;
		}

		public BusinessObjectWithSelect getBusinessObject()
		{
			return this.bows;
		}

		public RelationshipWithSelect getRelationship()
		{
			return this.rws;
		}

		public boolean isRoot()
		{
			return rws == null;
		}

		public void addChild(Node child)
		{
			if(this.children == null)
				this.children = new ArrayList<Node>();
			this.children.add(child);
			// Hook called after every added child; empty by default for subclasses to override.
			childWasAdded(this, child);
		}

		protected void childWasAdded(Node parent, Node child)
		{
		}

		@SuppressWarnings("unchecked")
		public Iterator<Node> getChildren()
		{
			if(children == null)
				return IteratorUtils2.emptyIterator();
			return children.iterator();
		}
	}

	public final static NodeFactory defaultNodeFactory = new NodeFactory()
	{
		public Node create(BusinessObjectWithSelect bows, RelationshipWithSelect rws) throws TVCException
		{
			return new StructureUtils.DefaultNode(bows, rws);
		}
	};

	/**
	 * This method performs an expandSelect on the indicated business object and builds a node
	 * tree from the result.
	 * 
	 * @param factory
	 *            the factory creating the nodes, or {@code null} for the default factory
	 * @param rootObjectId
	 *            The root business object id
	 * @param relationshipPattern
	 *            the relationship pattern to use in the expansion
	 * @param objectTypePattern
	 *            the object type pattern to use in the expansion
	 * @param objectStatements
	 *            the objectSelects to use in the expansion
	 * @param relationshipStatements
	 *            the relationshipSelects to use in the expansion
	 * @param from
	 *            direction to expand
	 * @param to
	 *            direction to expand
	 * @param objectWhere
	 *            object where clause to use
	 * @param relWhere
	 *            relationship where clause to use
	 * @param recurseDepth
	 *            the recurse depth, which is not allowed to be 0 if both directions are being
	 *            expanded.
	 * @return the expansion tree
	 * @throws TVCException
	 *             on errors during the expansion process
	 */
	public static Node create(NodeFactory factory, String rootObjectId, String relationshipPattern,
			String objectTypePattern, StringList objectStatements, StringList relationshipStatements, boolean from,
			boolean to, String objectWhere, String relWhere, int recurseDepth) throws TVCException
	{
		if (rootObjectId == null)
		{
			throw new NullPointerException("rootObjectId can't be null");
		}
		// Depth 0 with both directions set is rejected before any expansion.
		if (from && to && recurseDepth == 0)
		{
			throw new IllegalArgumentException("Can not expand in both directions with recurseDepth set to 0");
		}

		// The expansion call takes "to" before "from", the reverse of this method's parameter
		// order.
		ExpansionWithSelect ews = BusinessObjectUtils
				.expandSelect(rootObjectId, relationshipPattern, objectTypePattern, objectStatements,
						relationshipStatements, to, from, recurseDepth, objectWhere, relWhere, true);
		return create(ews, factory);
	}

	public static Node create(ExpansionWithSelect ews) throws TVCException
	{
		return create(ews, null);
	}

	/**
	 * Builds the tree from the flat relationship list, which is expected in depth-first order with
	 * levels starting at 1. The stack holds the chain from the root to the last node, so its size
	 * is always previous level plus one.
	 */
	public static Node create(ExpansionWithSelect ews, NodeFactory factory) throws TVCException
	{
		if(ews == null)
			throw new NullPointerException();
		if(factory == null)
			factory = defaultNodeFactory;
		Iterator<?> itr = ews.getRelationships().iterator();
		RelationshipWithSelect rws;
		BusinessObjectWithSelect bows;
		short currentLevel = 0;
		short previousLevel = 0;
		Node current = null;
		Node previous = null;
		Stack<Node> stack = new Stack<Node>();
		final Node root = factory.create(ews.getRootWithSelect(), null);
		stack.push(root);
		while(itr.hasNext())
		{
			rws = (RelationshipWithSelect)itr.next();
			bows = rws.getTarget();
			currentLevel = rws.getLevel();
			// Pop back up to the parent of the current level
			for(; (previousLevel + 1) > currentLevel; previousLevel--)
				stack.pop();
			previous = (Node)stack.peek();
			current = factory.create(bows, rws);
			previous.addChild(current);
			stack.push(current);
			previousLevel = currentLevel;
			previous = current;
		}
		return root;
	}
}
