/*
 * Presents an AbstractStructureBean as a flat table. The constructor copies the wrapped bean's
 * table, paging, sort and edit settings. The first validate call after construction or a view
 * change turns the wrapped bean's nodes into flat rows, and the loadNeeded flag links view changes
 * to that rebuild. Inquiry and JPO loading are refused, because rows come only from the wrapped
 * structure. Navigation is delegated to the wrapped bean, and when navigateAsFlat is set,
 * structure results it returns are flattened as well.
 */
package com.lantato.tvc.core.table;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.inquiry.Inquiry;
import com.lantato.tvc.core.db.jpo.JPOName;
import com.lantato.tvc.core.structure.AbstractStructureBean;
import com.lantato.tvc.core.structure.CompositeStructureBean;
import com.lantato.tvc.core.structure.StructureBeanNode;
import com.lantato.tvc.core.util.StackFrame;
import com.lantato.tvc.log4j.Logger;

import java.util.Iterator;

public class FlattenedStructureBean extends DefaultFlatTableBean {
	private static final Logger logger = Logger.getLogger(FlattenedStructureBean.class);
	/**
	 * Source of every row; set once in the constructor and shared with clones.
	 */
	private AbstractStructureBean wrapped;
	/**
	 * True until validate has rebuilt the rows from the wrapped nodes; isValid reports false while
	 * it is set.
	 */
	private boolean loadNeeded;
	/**
	 * Starts false, so validate skips root nodes unless this is turned on.
	 */
	private boolean loadRoots;
	/**
	 * Starts true, so a node with a relationship id yields a row carrying that id.
	 */
	private boolean loadRelationships;
	private boolean navigateAsFlat;

	public FlattenedStructureBean(AbstractStructureBean wrapped) throws TVCException {
		if (wrapped == null) {
			// A null bean is rejected before any setting is read from it.
			throw new NullPointerException();
		}
		TableUtils.applySame(wrapped, this);
		this.wrapped = wrapped;
		this.loadNeeded = true;
		this.loadRelationships = true;

		// Get remaining attributes from wrapped bean
		this.setTableChangeable(wrapped.isTableChangeable());
		this.setViewChangeable(wrapped.isViewChangeable());
		this.setPaginationSupported(wrapped.isPaginationSupported());
		this.setPageTableDataRange(wrapped.getPageTableDataRange());
		this.setPaginated(wrapped.isPaginated());
		this.setOnlyEvaluateCurrentPage(wrapped.isOnlyEvaluateCurrentPage());
		this.setOnlyEvaluateVisibleColumns(wrapped.isOnlyEvaluateVisibleColumns());

		int[] sort = wrapped.getSortOrder();
		if (sort != null) {
			// Sort entries are column indexes in the wrapped bean; each is re-added by column name
			// with its mode, keeping the order of the sort keys.
			for (int element : sort) {
				this.addSortMode(wrapped.getColumnAt(element).getName(), wrapped.getSortMode(element));
			}
		}

		this.setEditable(wrapped.isEditable());
		this.setEditSupported(wrapped.isEditSupported());
	}
	
	@Override
	protected synchronized void onViewChanged() {
		super.onViewChanged();
		// wrapped is null only while the constructor is running, before it is assigned; after
		// that, each view change is copied to the wrapped bean and forces a reload on the next
		// validate.
		if (wrapped != null) {
			wrapped.setView(getView());
			this.loadNeeded = true;
		}
	}
	
	@Override
	protected void onTableChanged() {
		super.onTableChanged();
		if (wrapped != null) {
			try {
				// A failure is logged rather than thrown, so this bean keeps its new table even if
				// the wrapped one does not follow.
				wrapped.getView().changeTable(getView().getActiveTableName());
			} catch (TVCException e) {
				logger.error("Unable to change table on wrapped structure", e);
			}
		}
	}
	
	@Override
	protected void onClone(TableBean<TableData> c) {
		super.onClone(c);
		FlattenedStructureBean f = (FlattenedStructureBean) c;
		f.wrapped = this.wrapped;
		f.loadRoots = this.loadRoots;
		// The clone shares the wrapped bean and is marked as loaded, so its next validate does not
		// rebuild rows from the nodes.
		f.loadNeeded = false;
	}
	
	@Override
	public synchronized boolean isValid() {
		return !loadNeeded && super.isValid();
	}
	
	@Override
	public synchronized void validate(Environment env) throws TVCException {
		// Rows are rebuilt once per load request; otherwise validate goes straight to the
		// superclass.
		if (loadNeeded) {
			super.clearTableData();
			Iterator<StructureBeanNode> itr = wrapped.getNodes();
			CompositeStructureBean csb = null;
			if (wrapped instanceof CompositeStructureBean) {
				csb = (CompositeStructureBean) wrapped;
			}
			
			while (itr.hasNext()) {
				StructureBeanNode node = itr.next();
				// Roots are kept when loadRoots is set; otherwise a composite bean is asked
				// whether each node is a root, and any other bean is compared with its single root
				// node by identity.
				if (loadRoots || 
					(csb != null && !csb.isRootNode(node)) ||
					(csb == null && wrapped.getRootNode() != node)) {
							
					String relationshipId = node.getRelationshipId();
					String objectId = node.getObjectId();
					if (objectId == null && relationshipId == null) {
						continue; // The structure is bad
					}
					
					// The lookup before each add means a node repeated in the structure adds one
					// row. For example, object O reached through relationships R1 and R2 gives two
					// rows here, but only one when loadRelationships is false and the lookup uses
					// the object id alone.
					if (loadRelationships && relationshipId != null) {
						if (!getTableData(relationshipId, objectId).hasNext()) {
							super.addTableData(new String[] { relationshipId }, new String[] { objectId });
						}
					} else {
						if (!getTableData(objectId).hasNext()) {
							super.addTableData(null, new String[] { objectId });
						}
					}
				}
			}
			
			// Cleared only after the loop ends, so an exception while loading leaves the bean to
			// reload on the next call.
			loadNeeded = false;
		}
		
		super.validate(env);
	}
	
	public void setNavigateAsFlat(boolean navigateAsFlat) {
		this.navigateAsFlat = navigateAsFlat;
	}
	
	public void setLoadRelationships(boolean loadRelationships) {
		this.loadRelationships = loadRelationships;
	}
	
	public void setLoadRoots(boolean loadRoots) {
		this.loadRoots = loadRoots;
	}
	
	/**
	 * Returns false for every inquiry, matching the load methods below, which always throw.
	 */
	@Override
	public boolean isInquirySupported(Inquiry inquiry) {
		return false;
	}
	
	@Override
	public void loadFromInquiry(Inquiry inquiry, Environment env, boolean append) throws TVCException {
		notSupported();
	}
	
	@Override
	public void loadFromJPO(JPOName name, Environment env, boolean append) throws TVCException {
		notSupported();
	}
	
	@Override
	public NavigationHandler createNavigationHandler(Environment env, String objectId, 
			String relationshipId) throws TVCException {
		
		NavigationHandler nh = wrapped.getNavigationHandler(env, objectId, relationshipId);
		// A bean created for a navigated structure has default settings: roots are skipped and its
		// own navigation is not flattened again.
		if (navigateAsFlat) { 
			return new WrappingNavigationHandler(nh);
		} else {
			return nh;
		}
	}
	
	private static final class WrappingNavigationHandler implements NavigationHandler {
		private static final long serialVersionUID = 1L;
		private final NavigationHandler wrapped;
		
		private WrappingNavigationHandler(NavigationHandler wrapped) {
			this.wrapped = wrapped;
		}
		
		@Override
		public TableBean<? extends TableData> navigate(TableBean<? extends TableData> current) throws TVCException {
			TableBean<? extends TableData> navigated = wrapped.navigate(current);
			if (navigated instanceof AbstractStructureBean) {
				return new FlattenedStructureBean((AbstractStructureBean) navigated);
			} else {
				return navigated;
			}
		}
	}
	
	private void notSupported() {
		StackFrame[] sf = StackFrame.array();
		// Always throws; the message names the method taken from index 1 of the frame array.
		throw new UnsupportedOperationException("The called method is unsupported [method=" + sf[1].getMethodName() + "]");
	}
}
