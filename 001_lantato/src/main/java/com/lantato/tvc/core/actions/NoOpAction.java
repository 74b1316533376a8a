/*
 * Answers every request with 204 and an empty body. It returns null so that no forward or view
 * follows; the closed output stream ends the response.
 */
package com.lantato.tvc.core.actions;

import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NoOpAction extends TVCAction
{
    @Override
    public ActionForward executeImpl(ActionMapping mapping, ActionForm form,
        HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        response.setStatus(HttpServletResponse.SC_NO_CONTENT);
        response.getOutputStream().close();
        return null;
    }
}
