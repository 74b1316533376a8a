/*
 * Visitor that sets each visited node's expanded flag against an absolute level ceiling. The
 * static helper turns a depth relative to the start node into that ceiling.
 */
package com.lantato.tvc.core.structure;

public class SetExpandedVisitor implements StructureBeanNodeVisitor {
	
	private int ceiling;
	
	public static void setExpanded(StructureBeanNode node, int levels) {
		if (node == null) throw new NullPointerException();
		if (levels < 0) throw new IllegalArgumentException(levels + " < 0");
		// A ceiling of 0 means that all levels are expanded
		int ceiling = levels == 0 ? 0 : node.getLevel() + levels;
		node.accept(new SetExpandedVisitor(ceiling));
	}	

	public SetExpandedVisitor(int ceiling) {
		if (ceiling < 0) throw new IllegalArgumentException(ceiling + " < 0");
		this.ceiling = ceiling;
	}

	public void visit(StructureBeanNode node) {
		// Non-expandable nodes are forced to collapsed, as are nodes at or below the ceiling.
		node.setExpanded(node.isExpandable() && (ceiling == 0 || node.getLevel() < ceiling));
	}
}
