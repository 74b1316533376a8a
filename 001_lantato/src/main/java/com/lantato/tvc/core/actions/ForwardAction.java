package com.lantato.tvc.core.actions;

import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.struts.action.Action;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action that forwards to the page given by the <code>targetPage</code> request
 * parameter, or otherwise to the forward named by the 
 * <code>targetForward</code> request parameter. Note that you need to define 
 * this <code>targetForward</code> forward in struts-config.xml. A
 * <code>targetPage</code> in the WEB-INF or META-INF folder is ignored.
 *
 */
public class ForwardAction extends Action {

    /**
     * Performs the action.
     */
    public final ActionForward execute(ActionMapping mapping,
        ActionForm form,
        HttpServletRequest request,
        HttpServletResponse response)
        throws IOException, ServletException {
        String targetPage = RequestUtils.getParameter(request, "targetPage");
        String targetForward = RequestUtils.getParameter(request, "targetForward");
        
        if (targetPage != null && !TVCAction.isInternalPage(targetPage)) {
            return new ActionForward(targetPage);
        } 

        if (targetForward != null) {
            return mapping.findForward(targetForward);
        } 
            
        return null;
    }
}
