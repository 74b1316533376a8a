/*
 * Opens the MQL client dialog by returning the mapping's "dialog" forward; it reads nothing from
 * the request, form or response.
 */
package com.lantato.tvc.core.actions.admin;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action used to show the MQL client dialog.
 *
 */
public class MQLClientAction extends PrivilegedUserAction {

    @Override
    public final ActionForward performPrivileged(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws TVCException {
        // If the mapping has no "dialog" forward, whatever findForward returns is passed on.
        return mapping.findForward("dialog");
    }

}
