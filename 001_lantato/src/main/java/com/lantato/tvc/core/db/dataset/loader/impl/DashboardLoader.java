package com.lantato.tvc.core.db.dataset.loader.impl;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCServlet;
import com.lantato.tvc.core.db.dataset.loader.DataLoader;
import com.lantato.tvc.core.db.dataset.loader.DataLoaderContext;
import com.lantato.tvc.core.gui.dashboard.Dashboard;
import com.lantato.tvc.core.gui.dashboard.DashboardContext;
import com.lantato.tvc.core.gui.dashboard.DashboardView;
import com.lantato.tvc.core.table.FlatTableBean;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.log4j.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Load data from a dashboard.
 * 
 *
 */
public class DashboardLoader implements DataLoader {
	
	private static final Logger logger = Logger.getLogger(DashboardLoader.class);
	
	private boolean ignoreRelIds;
	private boolean ignoreObjectIds;
	
	/**
	 * Get the <code>ignoreRelIds</code> property value.
	 * 
	 * @return <code>true</code> to ignore relationship ids; otherwise, <code>false</code>.
	 */
	public boolean isIgnoreRelIds() {
		return ignoreRelIds;
	}
	
	/**
	 * Set the <code>ignoreRelIds</code> property value.
	 * 
	 * @param ignoreRelIds  <code>true</code> to ignore relationship ids; otherwise, <code>false</code>
	 */
	public void setIgnoreRelIds(boolean ignoreRelIds) {
		this.ignoreRelIds = ignoreRelIds;
	}
	
	/**
	 * Get the <code>ignoreObjectIds</code> property value.
	 * 
	 * @return <code>true</code> to ignore object ids; otherwise, <code>false</code>
	 */
	public boolean isIgnoreObjectIds() {
		return ignoreObjectIds;
	}
	
	/**
	 * Set the <code>ignoreObjectIds</code> property value.
	 * 
	 * @param ignoreObjectIds  <code>true</code> to ignore object ids; otherwise, <code>false</code>
	 */
	public void setIgnoreObjectIds(boolean ignoreObjectIds) {
		this.ignoreObjectIds = ignoreObjectIds;
	}
	
	@Override
	public TableBean<?> load(DataLoaderContext ctx) throws TVCException {
		if (logger.isDebugEnabled()) logger.debug("About to find data from dashboard...");
		
		FlatTableBean ret = ctx.newFlatTableBean();
		
		TVCServlet.RequestDetails rd = TVCServlet.getRequestDetails();
		// Outside a servlet request there is no dashboard to look up, and the loader returns an
		// empty table.
		HttpServletRequest req = rd != null ? rd.getRequest() : null;
		
		if (req != null) {
			// The request parameter "d" wins over the environment value of the same name.
			String id = ctx.getParamValue("d");
			if (id == null) id = ctx.getEnv().getString("d");
			if (id != null) {
				Dashboard dashboard = DashboardView.lookupDashboard(req, id);
				DashboardContext c = null;
				if (dashboard != null) {
					c = dashboard.getContext();
				}
				if (c != null) {
					load(ret, c);
				}
			}
		}
		
		if (logger.isDebugEnabled()) logger.debug(String.format("Loaded %d items from dashboard", ret.getTableDataCount()));
		return ret;
	}
	
	private void load(FlatTableBean flat, DashboardContext context) {
		String[] objectIds = isIgnoreObjectIds() ? null : context.getObjectIds();
		String[] relIds = isIgnoreRelIds() ? null : context.getRelationshipIds();
		
		// Object and relationship ids are paired only when both arrays have equal length;
		// otherwise relationship ids are dropped and object ids alone are used. For example, 3
		// object ids and 2 relationship ids give 3 rows with no relationship ids.
		if (objectIds != null && relIds != null && objectIds.length == relIds.length) {
			flat.setTableData(relIds, objectIds);
		} else if (objectIds != null) {
			flat.setTableData(null, objectIds);
		} else if (relIds != null) {
			flat.setTableData(relIds, null);
		}
	}
}
