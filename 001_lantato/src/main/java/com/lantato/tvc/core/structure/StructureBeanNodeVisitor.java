/*
 * Callback applied to structure nodes through accept. SetExpandedVisitor and SetCollapsedVisitor
 * implement it.
 */
package com.lantato.tvc.core.structure;

public interface StructureBeanNodeVisitor {

	void visit(StructureBeanNode node);
}
