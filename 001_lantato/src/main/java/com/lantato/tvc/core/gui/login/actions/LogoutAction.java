/*
 * Logs the user out through the shared login handler and returns a forward to the login page.
 */
package com.lantato.tvc.core.gui.login.actions;

import com.lantato.tvc.core.actions.TVCAction;
import com.lantato.tvc.core.gui.login.LoginHandler;
import com.lantato.tvc.core.gui.login.LoginUtils;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Handles logout.
 */
public class LogoutAction extends TVCAction
{
	@Override
	public ActionForward executeImpl(ActionMapping mapping, ActionForm form, HttpServletRequest req, HttpServletResponse resp) throws Exception
	{
		// Resolved before handler.logout runs; it may use the tvcloginpage cookie to return the
		// user to the page they logged in from.
		ActionForward af = LoginUtils.findLoginForward(req, servlet.getServletContext(), mapping);
		LoginHandler handler = LoginUtils.getLoginHandler(servlet.getServletContext());
		handler.logout(req);
		return af;
	}
}
