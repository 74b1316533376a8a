/*
 * Serves a request for an object's category page. It reads the objectId parameter and finds the
 * mapping for the object's type, limited to the optional namespace parameter. When no mapping
 * matches it falls back to the default mapping, then lets that mapping build the forward or
 * redirect.
 */
package com.lantato.tvc.core.gui.category;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.actions.NewTxAction;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CategoryAction extends NewTxAction {

	public CategoryAction() {
		// Requests a read transaction from NewTxAction for the selects made while finding and
		// processing the mapping.
		super(TxType.READ);
	}

	@Override
	public ActionForward execute(TxContext txc, ActionMapping am,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String objectId = RequestUtils.getObjectId(request);

		// A blank objectId stops the request before any lookup.
		if (StringUtils.isOnlyWhitespaceOrEmpty(objectId)) {
			throw new TVCException("No objectId parameter in the request!");
		}

		//
		// Determine mapping to use
		//
		String namespace = RequestUtils.getParameter(request, "namespace");

		ObjectMapping mapping = ObjectMappings.getInstance().find(objectId,
				namespace);
		if (mapping == null) {
			// The default mapping opens the emxTree page, so an object type without a category
			// file still gets a tree view.
			mapping = ObjectMapping.getDefault();
		}

		//
		// Process locations and redirections
		//
		return mapping.process(request, response, objectId);
	}
}
