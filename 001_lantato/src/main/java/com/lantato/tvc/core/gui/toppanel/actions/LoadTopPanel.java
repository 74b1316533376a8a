package com.lantato.tvc.core.gui.toppanel.actions;

import com.lantato.tvc.core.actions.NewTxAction;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.gui.toppanel.TopPanel;
import com.lantato.tvc.core.gui.toppanel.TopPanelFactory;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.URLUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Main action class for top panel.<br><br>
 * <b>Action parameters:</b>
 * <ul>
 * <li><i>panel</i> Name of panel definition to load</li>
 * <li><i>objectId</i> Object ID</li>
 * </ul>
 * <b>Forwards:</b>
 * <ul>
 * <li><i>view</i> - View page</li>
 * </ul>
 * 
 * The {@link TopPanel} object is loaded, validated and bound to the request. If the panel has a tab provider, the request
 * is sent to the top panel tabs action; if it has a tab menu, it is sent to the menu based tab page action. Both get the
 * view page as target page.
 * 
 * @see TopPanel
 *
 */
public class LoadTopPanel extends NewTxAction {
	private static final Logger logger = Logger.getLogger(LoadTopPanel.class);
	
	@Override
	public ActionForward execute(TxContext txc, ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The panel parameter is required; create throws IllegalArgumentException when it is
		// absent.
		String name = request.getParameter("panel");
		String objectId = request.getParameter("objectId");
		
		if (logger.isDebugEnabled()) {
			logger.debug(String.format("About to load top panel '%s' for object '%s'", name, objectId));
		}
		
		TopPanel panel = TopPanelFactory.getInstance().create(name, objectId, RequestUtils.newEnv(request, response));
		// The panel is validated before binding, so a panel that fails validation is never stored
		// on the request.
		panel.validate();

		// Binding must come before the redirects below, since both later actions look the panel up
		// from the request.
		panel.bind(request);
		
		ActionForward forward = mapping.findForward("view");
		// A tab provider wins over a tab menu; when both are set, the menu is ignored.
		if (panel.getTabProvider() != null) {
			StringBuilder path = new StringBuilder();
			path.append(ActionUtils.getActionURL("/topPanelTabs"));
			// The ID of the bound panel is passed on rather than the definition name, so the tabs
			// action finds this same instance.
			URLUtils.addParam(path, "panel", TopPanel.getTopPanelID(request));
			// The view page is passed as targetPage, so the tab action forwards there once the
			// tabs are built.
			URLUtils.addParam(path, "targetPage", forward.getPath());
			return new ActionForward(path.toString());
		}
		String tabMenu = panel.getTabMenu();
		if (tabMenu != null) {
			StringBuilder path = new StringBuilder();
			path.append(ActionUtils.getActionURL("/menuBasedTabPage")); 
			URLUtils.addParam(path, "menu", tabMenu);
			URLUtils.addParam(path, "targetPage", forward.getPath());
			return new ActionForward(path.toString());
		}
		// With neither a provider nor a menu, the view page is shown directly.
		return forward;
	}

}
