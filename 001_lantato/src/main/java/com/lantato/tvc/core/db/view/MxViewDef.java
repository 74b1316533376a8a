/*
 * Loads one stored view's settings by name from the database and keeps them until they are
 * released or found stale. load runs one query for active objects of the view type in the admin
 * vault, takes the first match, and fills the base definition's fields while holding this object's
 * lock. releaseOther clears the id and modification stamp that isObsolete compares against.
 * createViewImpl hands out views backed by this definition.
 */
package com.lantato.tvc.core.db.view;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.MQLUtils;
import com.lantato.tvc.core.db.Query;
import com.lantato.tvc.core.db.SelectUtils;
import com.lantato.tvc.core.db.aef.AEFUtils;
import com.lantato.tvc.core.db.aef.naming.Naming;
import com.lantato.tvc.core.db.aef.naming.SymbolicName;
import com.lantato.tvc.core.db.select.Statement;
import com.lantato.tvc.core.db.select.StatementBuilder;
import com.lantato.tvc.core.gui.view.View;
import com.lantato.tvc.core.gui.view.impl.AbstractViewDef;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;

import matrix.db.BusinessObjectWithSelect;
import matrix.db.BusinessObjectWithSelectList;

public class MxViewDef extends AbstractViewDef {
	
	private static final Logger logger = Logger.getLogger(MxViewDef.class);
	
	private final String name;
	/**
	 * Modification stamp read at load time; isObsolete compares the database's current value
	 * against it.
	 */
	private String modifiedStr;
	/**
	 * Object id of the loaded view, used by isObsolete to re-read its stamp; null before loading
	 * and after releaseOther.
	 */
	private String id;
	
	public MxViewDef(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	@Override
	protected synchronized void releaseOther() {
		id = null;
		modifiedStr = null;
	}
	
	@Override
	protected void load() throws TVCException {
		
		// The start time is taken only when debug logging is on, because it feeds only the debug
		// timing message.
		long t0 = logger.isDebugEnabled() ? System.currentTimeMillis() : 0;
		
		Query query = Query.newInstance();
		query.setNamePattern(name);
		query.setVaultPattern(SchemaConstants.vault_TVCAdminVault.get());
		// Exact type only here, whereas the name listing in MxViewLoader expands subtypes.
		query.setExpandType(false);
		query.setTypePattern(SchemaConstants.type_TVCView.get());
		// Only objects in the policy's active state match, so a view in another state fails below
		// with the missing-view error.
		query.setWhere("current == '"+ MxViewLoader.getActiveStateName() +"'");
		
		Naming naming = Naming.getInstance();
		Statement availableFilterNames 		= attr(SchemaConstants.attribute_TVCAvailableFilterNames);
		Statement defaultFilterNames 		= attr(SchemaConstants.attribute_TVCDefaultFilterNames);
		Statement roleName 					= attr(SchemaConstants.attribute_TVCRoleName);
		Statement defaultTableName 			= attr(SchemaConstants.attribute_TVCDefaultTableName);
		Statement availableTableNames 		= attr(SchemaConstants.attribute_TVCAvailableTableNames);
		Statement contextMenuName 			= attr(SchemaConstants.attribute_TVCContextMenu);
		Statement toolBarName 				= attr(SchemaConstants.attribute_TVCToolbar);
		Statement expandMode 				= attr(SchemaConstants.attribute_TVCExpandMode);
		Statement displayMode 				= attr(SchemaConstants.attribute_TVCDisplayMode);
		Statement modified 					= Statement.MODIFIED;
		
		BusinessObjectWithSelectList bowsl = query.select(new Statement[]{ 
			Statement.ID, 
			availableFilterNames,
			defaultFilterNames, 
			roleName,
			defaultTableName, 
			availableTableNames, 
			contextMenuName,
			toolBarName,
			expandMode, 
			displayMode,
			modified
		});
				
		// No active match means the view is unknown, and the exception propagates to whatever
		// triggered the load.
		if(bowsl.isEmpty()) {
			throw new TVCException("The view does not exist [view="+ name +"]");
		}
				
		// With duplicate names the first result wins; the warning below records which id was
		// picked.
		BusinessObjectWithSelect bows = (BusinessObjectWithSelect)bowsl.get(0);
		
		// The query runs outside the lock and only the assignments are guarded, so a concurrent
		// releaseOther cannot clear fields halfway through a load.
		synchronized (this) {
			
			id = SelectUtils.getSelectData(bows, Statement.ID);
			
			if(bowsl.size() > 1) {
				logger.warn("There are more than one view with the same name." +
						"Will use the first one from the query [name="+ name +", selectedId="+ id +"]");
			}
					
			this.modifiedStr = SelectUtils.getSelectData(bows, modified);
			
			this.availableFilterNames	= StringUtils.split(SelectUtils.getSelectData(bows, availableFilterNames), "\n|");
			this.availableTableNames	= StringUtils.split(SelectUtils.getSelectData(bows, availableTableNames), "\n|");			
			this.roleName 				= SelectUtils.getSelectData(bows, roleName);
			// The stored role name is replaced by the name Naming resolves for it.
			this.roleName  				= naming.getRealName(this.roleName, this.roleName);
			this.defaultTableName 		= SelectUtils.getSelectData(bows, defaultTableName);
			this.defaultFilterNames 	= StringUtils.split(SelectUtils.getSelectData(bows, defaultFilterNames), "\n|");
			this.toolBarName			= SelectUtils.getSelectData(bows, toolBarName);
			this.contextMenuName		= SelectUtils.getSelectData(bows, contextMenuName);
			// The display name is not a stored attribute; it is localized text looked up by the
			// view name.
			this.displayName 			= AEFUtils.getLocalizedViewText(name);			
			this.expandMode 			= SelectUtils.getSelectData(bows, expandMode);
			this.displayMode 			= SelectUtils.getSelectData(bows, displayMode);
			
			if(logger.isDebugEnabled()) {
				long t = System.currentTimeMillis() - t0;
				logger.debug("View successfully loaded [name="+ name +", time="+ t +" ms, "+ paramString() +"]");
			}
		}
	}
	
	/**
	 * Builds a select statement that reads the attribute under its resolved name from get().
	 */
	private static Statement attr(SymbolicName attr) {
		return new StatementBuilder().attribute(attr.get()).toStatement();
	}
	
	@Override
	protected boolean isObsolete() throws TVCException {
		// In production mode a loaded view is never reported stale, so no database call is made.
		if(TVCSystem.getInstance().isProductionMode()) {
			return false;
		}
        // Re-reads the modification stamp with an MQL print of the stored id; any difference from
        // the value seen at load marks the definition stale.
        return !MQLUtils.mql("pri bus "+ id +" select modified dump").equals(modifiedStr);
	}
	
	@Override
	public View createViewImpl() {
		return new MxView(this);
	}
	
}
