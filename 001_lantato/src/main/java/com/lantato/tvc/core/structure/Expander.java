/*
 * Pluggable strategy that fills and empties structure nodes, reports which kinds of expansion it
 * supports, and declares how filters may be used.
 */
package com.lantato.tvc.core.structure;

import com.lantato.tvc.core.TVCException;

public interface Expander {
	boolean isFullExpandSupported(ExpanderBasedStructureBean structure);

	boolean isMultiLevelExpandSupported(ExpanderBasedStructureBean structure);

	FilterMode getFilterMode(ExpanderBasedStructureBean structure);

	void expandNode(Expander.ExpandCtx ctx, StructureBeanNode node, int levels) throws TVCException;

	void collapseNode(Expander.ExpandCtx ctx, StructureBeanNode node);

	/**
	 * An expander receives this context with each call, and uses it to create nodes and to request
	 * a re-sort from the owning structure.
	 */
	interface ExpandCtx {
		ExpanderBasedStructureBean getStructure();

		StructureBeanNode newStructureNode(String relId, String objectId, boolean from) throws TVCException;

		void notifySortRequired();
	}

	/**
	 * Filter modes are compared by identity, and the private constructor limits them to these
	 * three instances.
	 */
	public static final FilterMode FIXED = new FilterMode();
	public static final FilterMode SINGLE = new FilterMode();
	public static final FilterMode COMBINABLE = new FilterMode();

	public final class FilterMode {
		private FilterMode() {
		};
	}

}
