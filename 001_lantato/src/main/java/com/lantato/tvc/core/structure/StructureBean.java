/*
 * Contract for a tree-shaped table bean built around one root node. It covers finding and removing
 * nodes by object id, optionally narrowed by a postfix string. It also covers expanding and
 * collapsing the whole tree or one node, with depth options, and the initial expand depth and
 * mode. Other parts are visible-child queries, structure listeners, conversion to a flat table,
 * and visitor traversal. Node-level structure lives in StructureBeanNode, while this interface
 * adds the bean-wide operations.
 */
package com.lantato.tvc.core.structure;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.table.FlatTableBean;
import com.lantato.tvc.core.table.TableBean;

import java.util.Iterator;

public interface StructureBean extends TableBean<StructureBeanNode> {
	
	StructureBeanNode setRoot(String rootObjectId) throws TVCException;
	
	/**
	 * The postfix string is a second key that also appears in addNode, getNodes and removeNodes,
	 * so nodes with the same object id can be told apart.
	 */
	StructureBeanNode setRoot(String postfixString, String rootObjectId) throws TVCException;
	
	void changeRootNode(StructureBeanNode root) throws TVCException;
	
	void setInitialExpandDepth(int levels);
	
	int getInitialExpandDepth(); 
	
	/**
	 * Takes one of the ExpansionMode constants NONE, FIRST or ALL.
	 */
	void setInitialExpandMode(ExpansionMode mode);
	
	ExpansionMode getInitialExpandMode();
	
	boolean isMultiLevelExpandSupported();
	
	void setMultiLevelExpandDepth(int levels);
	
	int getMultiLevelExpandDepth();
	
	boolean isFullExpandSupported();
	
	/**
	 * Adds a node under parent at the given child index, with its expanded state set at once.
	 */
	StructureBeanNode addNode(StructureBeanNode parent, String objectId, String postfixString, 
			boolean expanded, int index) throws TVCException;
	
	int expand() throws TVCException;
	
	int expand(int levels) throws TVCException;
	
	int expandFully() throws TVCException;
	
	void collapse() throws TVCException;
	
	int expandNode(StructureBeanNode node) throws TVCException;
	
	int expandNode(StructureBeanNode node, int levels) throws TVCException;
	
	int expandNodeFully(StructureBeanNode node) throws TVCException;
	
	void collapseNode(StructureBeanNode node) throws TVCException;
	
	StructureBeanNode getRootNode();
	
	Iterator<StructureBeanNode> getNodes();
	
	Iterator<StructureBeanNode> getNodes(String objectId);
	
	Iterator<StructureBeanNode> getNodes(String objectId, String postfixString);
	
	boolean removeNode(StructureBeanNode node);
	
	void removeNodes(String objectId);
	
	void removeNodes(String objectId, String postfixString);
	
	StructureBeanNode getNodeAt(int index);
	
	int getNodeCount();
	
	boolean hasNodes();
	
	/**
	 * The visible-child queries take the parent explicitly and parallel the plain child queries on
	 * StructureBeanNode.
	 */
	boolean isVisibleChild(StructureBeanNode parent, StructureBeanNode node);
	
	boolean isFirstVisibleChild(StructureBeanNode parent, StructureBeanNode node);
	
	boolean isLastVisibleChild(StructureBeanNode parent, StructureBeanNode node);
	
	StructureBeanNode getVisibleChildAt(StructureBeanNode parent, int index);
	
	int getVisibleChildIndex(StructureBeanNode parent, StructureBeanNode node);
	
	Iterator<StructureBeanNode> getVisibleChildNodes(StructureBeanNode parent);
	
	int getVisibleChildCount(StructureBeanNode parent);
	
	boolean hasVisibleChildren(StructureBeanNode parent);
	
	/**
	 * Listeners receive StructureEvents through nodeExpanded and nodeCollapsed.
	 */
	void addStructureListener(StructureListener l);
	
	void removeStructureListener(StructureListener l);
	
	boolean getAllowInconsistentVisibleStructure();
	
	void setAllowInconsistentVisibleStructure(boolean value);
	
	/**
	 * Pair with isToFlatTableSupported, which reports whether this conversion is offered.
	 */
	FlatTableBean toFlatTable() throws TVCException;
	
	boolean isToFlatTableSupported();
	
	/**
	 * Visitors such as SetExpandedVisitor and SetCollapsedVisitor apply their change to each node
	 * they are handed.
	 */
	void accept(StructureBeanNodeVisitor visitor);

	boolean isFiltersCombinable();
	
	void setAllowHideSingleRootNode(boolean allowHideSingleRootNode);
	
	boolean isAllowHideSingleRootNode();

}
