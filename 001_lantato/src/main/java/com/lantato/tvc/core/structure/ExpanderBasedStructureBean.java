/*
 * Structure bean that hands expand and collapse to the first expander of its ExpanderChain; when
 * the chain is empty, the chain falls back to the view's expander through getDefaultExpander. Each
 * call gets a fresh ExpandCtxBase, which creates nodes through createStructureNode, so every node
 * takes its id from this bean's own generator. The current expander's filter mode decides whether
 * visuals can change and whether filters combine.
 */
package com.lantato.tvc.core.structure;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.gui.view.View;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.core.table.TableDataIdGenerator;

public abstract class ExpanderBasedStructureBean extends AbstractStructureBean implements ExpanderChain.Default {

	@Override
	protected void onClone(TableBean<StructureBeanNode> c) {
		// A clone gets its own id generator and chain, filled from an array copy of this chain's
		// expanders, so later add or remove calls on either chain do not affect the other.
		super.onClone(c);
		ExpanderBasedStructureBean clone = (ExpanderBasedStructureBean) c;
		clone.generator = new TableDataIdGenerator();
		clone.expanders = new ExpanderChain(clone);
		clone.expanders.setExpanders(this.expanders.getExpanders());
	}
	
	@Override
	protected void onNavigate(TableBean<? extends TableData> table, String objectId) throws TVCException {
		super.onNavigate(table, objectId);
		// A structure reached by navigation takes over this bean's explicit expander list.
		if (table instanceof ExpanderBasedStructureBean) {
			((ExpanderBasedStructureBean) table).expanders.setExpanders(expanders.getExpanders());
		}
	}

	private TableDataIdGenerator generator = new TableDataIdGenerator();
	private ExpanderChain expanders = new ExpanderChain(this);

	@Override
	public boolean isVisualsChangeable() {
		// Visuals can change only if the superclass allows it and there is an expander whose
		// filter mode is not FIXED; with no expander at all, the answer is false.
		if (super.isVisualsChangeable()) {
			Expander expander = getExpander();
			if (expander != null) {
				return expander.getFilterMode(this) != Expander.FIXED;
			}
		}
		return false;
	}

	@Override
	public boolean isFiltersCombinable() {
		Expander expander = getExpander();
		if (expander != null) {
			return expander.getFilterMode(this) == Expander.COMBINABLE;
		}
		return false;
	}

	@Override
	protected synchronized void doExpandNode(StructureBeanNode node, int levels) throws TVCException {
		// Expansion is serialized on the bean. A TVCException is swallowed only when its
		// lowercased message begins with "no read access"; a null message, or the phrase anywhere
		// else in the message, rethrows it.
		try {
			verifyExpander().expandNode(createExpandCtx(), node, levels);
		} catch (TVCException t) {
			// errors whose message starts with "no read access" are ignored
			String msg = t.getMessage();
			if (msg == null || msg.toLowerCase().indexOf("no read access") != 0) {
				throw t;
			}
		}
	}

	@Override
	protected void doCollapseNode(StructureBeanNode node) throws TVCException {
		verifyExpander().collapseNode(createExpandCtx(), node);
	}

	protected Expander.ExpandCtx createExpandCtx() {
		return new ExpandCtxBase(this);
	}

	public synchronized final Expander getExpander() {
		return expanders.getFirst();
	}

	public final ExpanderChain getExpanderChain() {
		return expanders;
	}

	protected Expander verifyExpander() throws TVCException {
		Expander expander = getExpander();
		if (expander == null) {
			throw new TVCException("No expander");
		}
		return expander;
	}

	@Override
	public Expander getDefaultExpander() {
		View view = getView();
		if (view != null) {
			return view.getExpander();
		}
		return null;
	}
	
	@Override
	public boolean isMultiLevelExpandSupported() {
		Expander expander = getExpander();
		if (expander != null) {
			return expander.isMultiLevelExpandSupported(this) ;
		}
		return false;
	}
	
	@Override
	public boolean isFullExpandSupported() {
		Expander expander = getExpander();
		if (expander != null) {
			return expander.isFullExpandSupported(this);
		}
		return false;
	}
	

	/**
	 * Ids are unique within this bean only; a clone starts a new generator.
	 */
	protected long getNextNodeId() {
		return generator.getNextDataId();
	}

	@Override
	protected StructureBeanNode createRootNode(String rootObjectId) throws TVCException {
		return new DefaultStructureBeanNode(getNextNodeId(), rootObjectId, this);
	}

	@Override
	protected StructureBeanNode createStructureNode(String relationshipId, String objectId, boolean from) throws TVCException {
		return new DefaultStructureBeanNode(getNextNodeId(), relationshipId, objectId, from, this);
	}

	/**
	 * Adapter that lets an expander create nodes and invalidate the sort of one structure without
	 * further access to the bean.
	 */
	protected static class ExpandCtxBase implements Expander.ExpandCtx {
		private final ExpanderBasedStructureBean str;

		protected ExpandCtxBase(ExpanderBasedStructureBean str) {
			this.str = str;
		}

		@Override
		public ExpanderBasedStructureBean getStructure() {
			return str;
		}

		@Override
		public StructureBeanNode newStructureNode(String relId, String objectId, boolean from) throws TVCException {
			return str.createStructureNode(relId, objectId, from);
		}

		@Override
		public void notifySortRequired() {
			str.invalidateSort();
		}
	}

}
