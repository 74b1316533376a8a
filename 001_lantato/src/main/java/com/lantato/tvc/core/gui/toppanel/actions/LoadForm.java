/*
 * Adds the form named by the "form" request parameter to the top panel bound to the request. It
 * then validates the form and shows the view page.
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

public class LoadForm extends NewTxAction {
	@Override
	public ActionForward execute(TxContext txc, ActionMapping mapping, ActionForm actionform, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TopPanel topPanel = TopPanel.lookup(request);
		// The panel is taken from the request, so this action works only when a top panel was
		// bound earlier.
		if (topPanel == null) {
			throw new IllegalArgumentException("The form can only be viewed from inside the TopPanel");
		}
		String formName = request.getParameter("form");
		TopPanelForm form = topPanel.addForm(formName);
		// The form is validated right after it is added, so the view renders it with current
		// values.
		form.validate(true);
		return mapping.findForward("view");
	}

}
