/*
 * Re-evaluates a top panel form and redisplays it. It marks every field of the form, and of the
 * panel's title form if there is one, for fresh evaluation. It then picks the compact or the full
 * view from the compactMode request parameter.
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

public class RefreshForm extends NewTxAction {

	@Override
	public ActionForward execute(TxContext txc, ActionMapping mapping, ActionForm actionform, HttpServletRequest request, HttpServletResponse response) throws Exception {

		//Updating form values
		TopPanelForm form = TopPanelForm.lookup(request);
		// Passing true flags every field for evaluation before validating, so values are
		// recomputed rather than reused.
		form.validate(true);

		//Updating title form values
		TopPanel panel = TopPanel.lookup(request);
		if (panel.hasTitleForm()) {
			panel.getTitleForm().validate(true);
		}

		if (StringUtils.isTrue(request.getParameter(TopPanelForm.COMPACT_MODE))) {
			return mapping.findForward("compactview");
		}
		return mapping.findForward("view");
	}
}
