/*
 * Structure bean holding lists of shadow type names and shadow relationship names, which one
 * shared ShadowExpander reads through its two overridden getters. Names are added without
 * duplicates and removed through synchronized methods. Cloning gives the copy its own
 * shallow-cloned lists. The navigation handler carries the names into a new bean rooted at the
 * navigated object.
 */
package com.lantato.tvc.core.structure;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.structure.expand.ShadowExpander;
import com.lantato.tvc.core.table.AbstractTableBean;
import com.lantato.tvc.core.table.NavigationHandler;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.table.TableData;
import com.lantato.tvc.core.util.CloneableArrayList;
import com.lantato.tvc.core.util.CloneableList;
import com.lantato.tvc.log4j.Logger;

import java.util.List;

public class ShadowStructureBean extends DefaultStructureBean {
	
	private static final Logger logger = Logger.getLogger(ShadowStructureBean.class);
	
	private CloneableList<String> shadowTypes = new CloneableArrayList<String>();
	private CloneableList<String> shadowRelationships = new CloneableArrayList<String>();

	/**
	 * Shared by every instance, this returns the bean's live lists rather than copies, so add and
	 * remove calls show up on the next expansion. The casts require a ShadowStructureBean.
	 */
	private static final ShadowExpander EXPANDER = new ShadowExpander() {
		protected List<String> getShadowTypes(ExpanderBasedStructureBean str) {
			return ((ShadowStructureBean)str).shadowTypes;
		}
		protected List<String> getShadowRelationships(ExpanderBasedStructureBean str) {
			return ((ShadowStructureBean)str).shadowRelationships;
		}
	};
	
	public ShadowStructureBean(){
		setVisualsChangeable(true);
		setTableChangeable(true);
		setViewChangeable(true);
	}
	
	public final Expander getDefaultExpander(){
		return EXPANDER;
	}
	
	/**
	 * shallowClone gives the clone separate list objects, so later adds and removes on either bean
	 * leave the other alone. The name strings themselves are shared.
	 */
	protected void onClone(TableBean<StructureBeanNode> c){
		super.onClone(c);
		ShadowStructureBean ssb = (ShadowStructureBean)c;
		if (shadowTypes != null){
			ssb.shadowTypes = shadowTypes.shallowClone();
		}
		if (shadowRelationships != null){
			ssb.shadowRelationships = shadowRelationships.shallowClone();
		}
	}
	
	protected NavigationHandler createNavigationHandler(Environment env, String objectId, 
			String relationshipId) throws TVCException {
		return new NavigationHandlerImpl(this, env, objectId, relationshipId);
	}
	
	/**
	 * The contains check keeps names unique. Synchronization makes the check and the add one step
	 * against other synchronized calls on this bean.
	 */
	public synchronized void addShadowRelationship(String relationshipName){
		if (!shadowRelationships.contains(relationshipName)){
			if (logger.isDebugEnabled()){
				logger.debug("Adding shadow relationship '" + relationshipName + "'");
			}
			shadowRelationships.add(relationshipName);
		}
	}
	
	/**
	 * Removes one matching entry, which is enough because the add methods keep entries unique.
	 */
	public synchronized void removeShadowRelationship(String relationshipName){
		shadowRelationships.remove(relationshipName);
	}
	
	public synchronized void addShadowType(String typeName){
		if (!shadowTypes.contains(typeName)){
			if (logger.isDebugEnabled()){
				logger.debug("Adding shadow type '" + typeName + "'");
			}
			shadowTypes.add(typeName);
		}
	}
	
	public synchronized void removeShadowType(String typeName){
		shadowTypes.remove(typeName);
	}
	
	private static final class NavigationHandlerImpl extends AbstractTableBean.DefaultNavigationHandler {
		private static final long serialVersionUID = 1L;
		/**
		 * These are references to the source bean's live lists, so names added or removed after
		 * the handler exists still apply when createTableBean runs.
		 */
		private final List<String> shadowTypes, shadowRelationships;
		public NavigationHandlerImpl(ShadowStructureBean bean, Environment env, 
				String objectId, String relationshipId) {
			super(env, objectId, relationshipId);
			this.shadowTypes = bean.shadowTypes;
			this.shadowRelationships = bean.shadowRelationships;
		}
		/**
		 * Names are copied into the new bean's own fresh lists, so source and target never share
		 * list instances. The root is set from the object id alone, and the relationship id is not
		 * used.
		 */
		protected TableBean<? extends TableData> createTableBean() throws TVCException {
			ShadowStructureBean ssb = new ShadowStructureBean();
			ssb.setRoot(getObjectId());
			ssb.shadowRelationships.addAll(shadowRelationships);
			ssb.shadowTypes.addAll(shadowTypes);
			return ssb;
		}
	}
}
