/*
 * Adds the form named by the "form" request parameter to the top panel already bound to the
 * request and validates it. It then forwards to "compactview" when "fromCategoryMenu" is true,
 * otherwise to "view".
 */
package com.lantato.tvc.core.gui.toppanel.actions;

import com.lantato.tvc.core.actions.NewTxAction;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.gui.toppanel.TopPanel;
import com.lantato.tvc.core.gui.toppanel.form.TopPanelForm;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoadForm extends NewTxAction {
	
	@Override
	public ActionForward execute(TxContext txc, ActionMapping mapping,
			ActionForm actionform, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		TopPanel topPanel = TopPanel.lookup(request);
		// Forms are kept by the top panel, so without a panel on the request the action stops with
		// an exception.
		if (topPanel == null) {
			throw new IllegalArgumentException("The form can only be viewed from inside the TopPanel");
		}		
		String formName = request.getParameter("form");
		String fromCategoryMenu = request.getParameter("fromCategoryMenu");
		TopPanelForm form = topPanel.addForm(formName);
		form.validate(true);
		if (StringUtils.isTrue(fromCategoryMenu)){
			return mapping.findForward("compactview");			
		}
		
		return mapping.findForward("view");
	}

}
