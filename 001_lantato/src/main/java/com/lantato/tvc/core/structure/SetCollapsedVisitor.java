/*
 * Stateless singleton visitor that marks each node it visits as collapsed. It holds no fields, so
 * the one instance serves every caller.
 */
package com.lantato.tvc.core.structure;

public final class SetCollapsedVisitor implements StructureBeanNodeVisitor {
	
	private static final SetCollapsedVisitor INSTANCE = new SetCollapsedVisitor();
	
	public static SetCollapsedVisitor getInstance(){
		return INSTANCE;
	}

	private SetCollapsedVisitor() {}

	public void visit(StructureBeanNode node) {
		node.setExpanded(false);
	}
}
