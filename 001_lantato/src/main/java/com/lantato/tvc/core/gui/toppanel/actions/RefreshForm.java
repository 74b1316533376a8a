/*
 * Revalidates the top panel form bound to the request, and also the panel's title form when there
 * is one, then forwards to the view page.
 */
package com.lantato.tvc.core.gui.toppanel.actions;

import com.lantato.tvc.core.actions.NewTxAction;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.gui.toppanel.TopPanel;
import com.lantato.tvc.core.gui.toppanel.form.TopPanelForm;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class RefreshForm extends NewTxAction {

	@Override
	public ActionForward execute(TxContext txc, ActionMapping mapping, ActionForm actionform, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TopPanelForm form = TopPanelForm.lookup(request);
		form.validate(true);
		
		TopPanel panel = TopPanel.lookup(request);
		// The title form is optional, so it is refreshed only when the panel reports having one.
		if (panel.hasTitleForm()) {
			panel.getTitleForm().validate(true);
		}
		return mapping.findForward("view");
	}

}
