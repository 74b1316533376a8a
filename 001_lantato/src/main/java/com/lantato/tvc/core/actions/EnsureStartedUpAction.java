package com.lantato.tvc.core.actions;

import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * To be used as a "startup" action. The action itself does nothing.
 */
public class EnsureStartedUpAction extends TVCAction {

     /**
      * Override executeImpl. Does nothing.
      */
    public ActionForward executeImpl(
        ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response)
        throws Exception {
        // Returns no forward and writes nothing. Any startup work happens outside this method.
        return null;
    }
}
