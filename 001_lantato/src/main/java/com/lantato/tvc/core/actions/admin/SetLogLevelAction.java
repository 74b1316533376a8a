/*
 * Reads a level name and an optional logger name from the request parameters, applies the level,
 * queues a message naming the logger and the level, and forwards to the "view" page. A blank
 * domain applies the level to every registered TVC component logger; otherwise only the named
 * logger is changed.
 */
package com.lantato.tvc.core.actions.admin;

import com.lantato.tvc.core.TVCComponent;
import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCLogManager;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Level;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionError;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Privileged action used to set the log level for TVC components.
 */
public final class SetLogLevelAction extends PrivilegedUserAction {

    /** constructor */
    public SetLogLevelAction() {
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
        HttpServletResponse response) throws TVCException
    {
        String logLevel = request.getParameter("logLevel");
        String logDomain = request.getParameter("logDomain");
        
        // The same parsed level is used in both branches; how a missing or unknown name maps to a
        // level is left to Level.toLevel.
        Level level = Level.toLevel(logLevel);
        if (StringUtils.isOnlyWhitespaceOrEmpty(logDomain)) {
            // The shared parent logger is set to FATAL before the loop, so in the blank-domain
            // case only the component loggers get the requested level.
            Logger.getLogger("com.lantato.tvc").setLevel(Level.FATAL);
            TVCComponent[] components = TVCComponent.getComponents();
            for (TVCComponent component : components) {
                // Each logger name is built as "com.lantato.tvc." plus the component name, so a
                // component named "core" maps to "com.lantato.tvc.core".
                TVCLogManager.setLevel(
                    "com.lantato.tvc."+component.getName(), level, true);
            }
            // The message reports "TVC" in place of a logger name for the all-components case.
            addGlobalError(request, new ActionError("tvc.core.message.logLevel", "TVC", level));
        }
        else {
            addGlobalError(request, new ActionError("tvc.core.message.logLevel", logDomain, level));
            TVCLogManager.setLevel(logDomain, level, true);
        }
        return findForwardOrTargetPage(request, mapping, "view");
    }
}
