/*
 * Empties every ObjectCache, then adds the tvc.core.message.clearCache message and forwards to the
 * "view" page.
 */
package com.lantato.tvc.core.actions.admin;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.util.ObjectCache;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action used to clear the global cache used by the JVM.
 *
 */
public final class ClearCacheAction extends PrivilegedUserAction {

    private static final Logger logger = Logger.getLogger(ClearCacheAction.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public final ActionForward performPrivileged(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws TVCException {
        if (logger.isDebugEnabled()) {
            logger.debug("Clearing global cache");
        }
        // The clear happens before the message is queued, so the confirmation only appears after
        // clearAll returns normally.
        ObjectCache.clearAll();
        addGlobalError(request, "tvc.core.message.clearCache");
        return findForwardOrTargetPage(request, mapping, "view");
    }

}
