/*
 * Forwards every request to the "view" target through findForwardOrTargetPage and does no other
 * work.
 */
package com.lantato.tvc.core.actions.admin;

import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This action forwards to the log watcher page, which displays log files.
 * 
 */
public class LogWatcherAction extends PrivilegedUserAction {

    /**
     * {@inheritDoc}
     */
    @Override
    protected ActionForward performPrivileged(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Request and form are not read; the page behind "view" displays the log files.
        return findForwardOrTargetPage(request, mapping, "view");
    }

}
