/*
 * Switches the request's top panel form between read-only and editable and revalidates it before
 * showing the view page.
 */
package com.lantato.tvc.core.gui.toppanel.actions;

import com.lantato.tvc.core.actions.NewTxAction;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.gui.toppanel.form.TopPanelForm;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FormToggleEdit extends NewTxAction {

	@Override
	public ActionForward execute(TxContext txc, ActionMapping mapping, ActionForm actionform, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TopPanelForm form = TopPanelForm.lookup(request);
		// Each call inverts the current state, so two calls in a row return the form to its
		// starting mode.
		form.setEditable(!form.isEditable());
		form.validate();
		return mapping.findForward("view");
	}

}
