package com.lantato.tvc.core.actions.admin;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionError;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Privileged action used to toggle production mode setting for the TVC system.
 */
public final class ToggleProductionModeAction extends PrivilegedUserAction {

    /** the logger for this class */
    private static final Logger logger = Logger.getLogger(ToggleProductionModeAction.class);
    
    /** constructor */
    public ToggleProductionModeAction() {
        super();
    }

    /**
     * {@inheritDoc}
     * @see com.lantato.tvc.core.actions.admin.PrivilegedUserAction#performPrivileged(
     *  com.lantato.tvc.struts.action.ActionMapping, 
     *  com.lantato.tvc.struts.action.ActionForm,
     *  javax.servlet.http.HttpServletRequest, 
     *  javax.servlet.http.HttpServletResponse)
     */
    @Override
    public final ActionForward performPrivileged(
            ActionMapping mapping, 
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws TVCException {
        // Get system object
        TVCSystem system = TVCSystem.getInstance();
        // Check if currently in production mode
        boolean wasProductionMode = system.isProductionMode();
        // Log if log level is debug
        if (logger.isDebugEnabled()) {
            // Only the mode names are logged, for example "from Production mode to Development
            // mode".
            logger.debug("About to toggle production mode setting from " + (wasProductionMode ? "Production" : "Development") + " mode to " + (wasProductionMode ? "Development" : "Production") + " mode.");
        }
        // Toggle system object to other mode
        system.setProductionMode(!wasProductionMode);
        
        // Add action error about the operation performed for viewing in the presentation page
        addGlobalError(request, new ActionError("tvc.core.message.toggleProductionMode", Boolean.valueOf(!wasProductionMode)));
        
        // The message argument is the new mode, true meaning production, for the "view" page.
        return findForwardOrTargetPage(request, mapping, "view");
    }
}
