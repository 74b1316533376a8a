/*
 * Flips the edit mode of the top panel form that belongs to the current request, validates it, and
 * forwards to the compact or full view.
 */
package com.lantato.tvc.core.gui.toppanel.actions;

import com.lantato.tvc.core.actions.NewTxAction;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.gui.toppanel.form.TopPanelForm;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FormToggleEdit extends NewTxAction {

	@Override
	public ActionForward execute(TxContext txc, ActionMapping mapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		TopPanelForm form = TopPanelForm.lookup(request);
		// The form has to come from the request; without one there is nothing to toggle, so the
		// action stops with an exception.
		if (form == null) {
			throw new IllegalArgumentException("The form can only be edited from inside the TopPanel");
		}
		form.setEditable(!form.isEditable());
		// Validation runs after the flag is flipped, so it sees the new editable state.
		form.validate();
		
		String fromCategoryMenu = request.getParameter("fromCategoryMenu");
		// Only a "fromCategoryMenu" value that StringUtils.isTrue accepts leads to "compactview";
		// any other value, or none, falls through to "view".
		if (StringUtils.isTrue(fromCategoryMenu)){
			return mapping.findForward("compactview");			
		}
		
        return mapping.findForward("view");
        }

        }
