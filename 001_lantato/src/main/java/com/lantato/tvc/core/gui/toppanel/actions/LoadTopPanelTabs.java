package com.lantato.tvc.core.gui.toppanel.actions;

import com.lantato.tvc.core.actions.NewTxAction;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.gui.tabpage.TabTracker;
import com.lantato.tvc.core.gui.tabpage.Tabs;
import com.lantato.tvc.core.gui.tabpage.actions.MenuBasedTabPageAction;
import com.lantato.tvc.core.gui.toppanel.TopPanel;
import com.lantato.tvc.core.gui.toppanel.TopPanelTabProvider;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * When this action is called, the given TopPanelTabProvider for the current TopPanel is called to 
 * provide the tabs. The tabs are reordered and stored in the request, and then the target page is forwarded to.
 * 
 * @see com.lantato.tvc.core.gui.toppanel.TopPanelTabProvider
 *
 */
public class LoadTopPanelTabs extends NewTxAction {

	/**
	 * Building tabs only reads data, so a read transaction is enough.
	 */
	public LoadTopPanelTabs() {
		super(TxType.READ);
	}
	
	@Override
	public ActionForward execute(TxContext txc, ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TopPanel topPanel = TopPanel.lookup(request);
		if (topPanel == null) {
			throw new IllegalArgumentException("The form can only be viewed from inside the TopPanel");
		}
		// This action is reached only when LoadTopPanel found a provider; a panel without one
		// would fail on the next call.
		TopPanelTabProvider provider = topPanel.getTabProvider();
		
		TabTracker tracker = TabTracker.getInstance();
		Tabs tabs = provider.getTabs(request, topPanel, tracker);
		if (tabs != null) {
			// Tabs are reordered using the tracker so they follow the same order rules as
			// menu-based tab pages.
			MenuBasedTabPageAction.reorder(tabs, tracker);
			// The attribute name is shared with the menu-based tab page, so the target page
			// renders either source alike.
			request.setAttribute("tabsFromMenu", tabs);
		}
		// With no explicit forward, control goes to the targetPage parameter set by LoadTopPanel.
		return findForwardOrTargetPage(request, mapping, null);
	}

}
