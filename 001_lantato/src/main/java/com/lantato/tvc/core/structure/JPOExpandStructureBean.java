/*
 * Structure bean whose expansion is driven by a JPO name held on each bean. One shared expander
 * reads that name from the bean it is given, so the name is bean state, not expander state.
 * Cloning and navigation both give the target bean a new JPOName built from this one. The
 * navigation handler captures the name when it is created and applies it to a fresh bean rooted at
 * the navigated connection and object.
 */
package com.lantato.tvc.core.structure;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.jpo.JPOName;
import com.lantato.tvc.core.structure.expand.JPOExpander;
import com.lantato.tvc.core.table.AbstractTableBean;
import com.lantato.tvc.core.table.NavigationHandler;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;

public class JPOExpandStructureBean extends ExpanderBasedStructureBean {
	
	private JPOName expandJPOName;

	/**
	 * Shared by every instance. The cast means that handing this expander any other bean type
	 * throws ClassCastException.
	 */
	private static final Expander EXPANDER = new JPOExpander() {
		protected JPOName getExpandJPOName(ExpanderBasedStructureBean str) throws TVCException {
			return ((JPOExpandStructureBean)str).getExpandJPOName();
		}
	};
	
	/**
	 * Visuals are locked, while table and view may be changed.
	 */
	public JPOExpandStructureBean(){
		setVisualsChangeable(false); 
		setTableChangeable(true);
		setViewChangeable(true);
	}
	
	public final Expander getDefaultExpander(){
		return EXPANDER;
	}
	
	public JPOName getExpandJPOName() {
		return expandJPOName;
	}

	public void setExpandJPOName(JPOName expandJPOName) {
		this.expandJPOName = expandJPOName;
	}
	
	/**
	 * The clone gets its own JPOName built from this one, not the same reference. A null name
	 * leaves the clone's field as super.onClone left it.
	 */
	protected void onClone(TableBean<StructureBeanNode> c){
		super.onClone(c);
		JPOExpandStructureBean clone = (JPOExpandStructureBean)c;
		if (expandJPOName != null){
			clone.expandJPOName = new JPOName(expandJPOName);
		}
	}

	protected NavigationHandler createNavigationHandler(Environment env, String objectId,
			String relationshipId) throws TVCException {
		return new NavigationHandlerImpl(this, env, objectId, relationshipId);
	}
	
	/**
	 * The JPO name is passed on only when the target is also a JPOExpandStructureBean. Other table
	 * types get just the base behaviour.
	 */
	protected void onNavigate(TableBean<? extends TableData> table, String objectId) 
			throws TVCException {
		super.onNavigate(table, objectId);
		if (table instanceof JPOExpandStructureBean){
			JPOExpandStructureBean other = (JPOExpandStructureBean)table;
			if (expandJPOName != null){
				other.expandJPOName = new JPOName(expandJPOName);
			}
		}
	}
	
	private static final class NavigationHandlerImpl extends AbstractTableBean.DefaultNavigationHandler {
		private static final long serialVersionUID = 1L;
		/**
		 * Read once in the constructor, so later calls to setExpandJPOName on the source bean do
		 * not reach beans this handler creates.
		 */
		private final JPOName jpo;
		private NavigationHandlerImpl(JPOExpandStructureBean bean, Environment env, String objectId, 
				String relationshipId){
			super(env, objectId, relationshipId);
			this.jpo = bean.getExpandJPOName();
		}
		/**
		 * Unlike onClone, this hands the same JPOName reference to the new bean, which is rooted
		 * via the two-argument setRoot with the relationship id and object id.
		 */
		protected TableBean<? extends TableData> createTableBean() throws TVCException {
			JPOExpandStructureBean jsb = new JPOExpandStructureBean();
			jsb.setRoot(getRelationshipId(), getObjectId());
			jsb.setExpandJPOName(jpo);
			return jsb;
		}
	}

}
