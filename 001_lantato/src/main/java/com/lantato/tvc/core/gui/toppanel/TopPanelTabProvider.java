package com.lantato.tvc.core.gui.toppanel;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.gui.tabpage.TabTracker;
import com.lantato.tvc.core.gui.tabpage.Tabs;

import javax.servlet.http.HttpServletRequest;

/**
 * Interface used to provide the Tabs object for the top panel.<br><br>
 * When the LoadTopPanel action is invoked and the top panel has a tab provider, the LoadTopPanelTabs action is invoked 
 * rather than the view-action. This action will forward to the given target page.
 * 
 * @see com.lantato.tvc.core.gui.toppanel.TopPanel
 * @see com.lantato.tvc.core.gui.toppanel.actions.LoadTopPanel
 * @see com.lantato.tvc.core.gui.toppanel.actions.LoadTopPanelTabs
 *
 */
public interface TopPanelTabProvider {
	
	/**
	 * Called when the tabs for the top panel are requested.
	 * 
	 * @param request The http request
	 * @param topPanel The TopPanel object that this provider belongs to
	 * @param selectedTabProvider The tab tracker
	 * @return Tabs object
	 * @throws TVCException If the Tabs object could not be generated
	 */
	public Tabs getTabs(HttpServletRequest request, TopPanel topPanel, TabTracker selectedTabProvider) throws TVCException;
}
