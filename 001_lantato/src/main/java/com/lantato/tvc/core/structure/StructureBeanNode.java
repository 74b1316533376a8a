/*
 * Contract for one node in a structure bean. It covers parent and child links, queries over
 * children and descendants, expandable and expanded flags, a direction flag, a level, removal and
 * expunging, and copying under a new parent for another table proxy. Visitors reach nodes through
 * accept.
 */
package com.lantato.tvc.core.structure;

import com.lantato.tvc.core.table.TableBeanProxy;
import com.lantato.tvc.core.table.TableData;

import java.util.Comparator;
import java.util.Iterator;

public interface StructureBeanNode extends TableData {
	
	/**
	 * Data keys for the parent's object id and for the id of the connection to the parent. The
	 * second is the first with a bracketed suffix.
	 */
	static final String PARENT_OBJECT_ID_KEY = "parent::id";
	
	static final String PARENT_RELATIONSHIP_ID_KEY = "parent::id[connection]";
	
	boolean isFrom();
	
	void setFrom(boolean from);
	
	boolean isExpanded();
	
	boolean isExpandable();
	
	void setExpandable(boolean expandable);
	
	void setExpanded(boolean expanded);
	
	boolean isStructureValid();
	
	void setStructureValid(boolean value);
	
	void setParent(StructureBeanNode parent);
	
	/**
	 * TreePath walks this link until it returns null, so the root must report a null parent or
	 * that walk never ends.
	 */
	StructureBeanNode getParent();
	
	boolean hasParent();
	
	boolean isParent(StructureBeanNode parent);
	
	boolean isAncestor(StructureBeanNode ancestor);
	
	void addChild(StructureBeanNode child);
	
	void addChild(StructureBeanNode child, int index);

	boolean removeChild(StructureBeanNode child);
	
	boolean removeChildNodes();
	
	boolean removeChildNodes(boolean tableValidated);
	
	boolean isChild(StructureBeanNode node);
	
	boolean isFirstChild(StructureBeanNode node);
	
	boolean isLastChild(StructureBeanNode node);
	
	StructureBeanNode getChildAt(int index);
	
	int getChildIndex(StructureBeanNode node);
	
	Iterator<StructureBeanNode> getChildNodes();
	
	Iterator<StructureBeanNode> getChildNodes(String objectId, String postfixString, boolean recurse);
	
	int getChildCount();
	
	/**
	 * SetExpandedVisitor compares this against an absolute ceiling, so a child's level must be one
	 * more than its parent's for depth limits to come out right.
	 */
	int getLevel();
	
	int getIndex();
	
	boolean hasChildren();
	
	void sortChildNodes(Comparator<? super StructureBeanNode> comparator);
	
	boolean isDescendant(StructureBeanNode node);
	
	StructureBeanNode getDescendantAt(int index);
	
	Iterator<StructureBeanNode> getDescendantNodes();
	
	int getDescendantCount();
	
	boolean hasDescendant();
	
	void expunge();
	
	boolean isExpunged();
	
	/**
	 * Produces a copy attached under newParent and bound to the given table proxy.
	 */
	StructureBeanNode copy(StructureBeanNode newParent, TableBeanProxy proxy);
	
	void accept(StructureBeanNodeVisitor visitor);

}
