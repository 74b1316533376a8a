/*
 * Flips the global Tracer setting on each call and queues a message naming the new state before
 * forwarding to the "view" page.
 */
package com.lantato.tvc.core.actions.admin;

import com.lantato.tvc.core.Tracer;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action which toggles the use of {@link Tracer}
 */
public class ToggleTraceAction extends PrivilegedUserAction
{

    /**
     * @see com.lantato.tvc.core.actions.admin.PrivilegedUserAction#performPrivileged(
     *  com.lantato.tvc.struts.action.ActionMapping, 
     *  com.lantato.tvc.struts.action.ActionForm, 
     *  javax.servlet.http.HttpServletRequest, 
     *  javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected ActionForward performPrivileged(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse resp) throws Exception
    {
        // The old state is read before the flip so the message can be chosen from it.
        boolean enabled = Tracer.isTraceEnabled();
        Tracer.setTraceEnabled(!enabled);
        // An old value of true means tracing is now off, so the disabled message is added;
        // otherwise the enabled one is added.
        if (enabled) {
            addGlobalError(request, "tvc.core.message.traceDisabled");
        }
        else {
            addGlobalError(request, "tvc.core.message.traceEnabled");
        }
        return findForwardOrTargetPage(request, mapping, "view");
    }

}
