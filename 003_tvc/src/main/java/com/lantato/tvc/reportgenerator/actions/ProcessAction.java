/*
 * Base class for the report process actions. Its final execute resolves the SessionData stored in
 * the HTTP session under the request's ticket and hands it to the subclass's execute. A missing
 * ticket throws a ServletException, while a missing SessionData yields a null forward. The ticket
 * is also copied to a request attribute for the pages.
 */
package com.lantato.tvc.reportgenerator.actions;

import com.lantato.tvc.core.actions.NewTxAction;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An Struts action in a report process. The {@code SessionData} object is required.
 * 
 */
public abstract class ProcessAction extends NewTxAction {
    
    public ProcessAction() {
        super(false);
    }
    
    public ProcessAction(boolean update) {
        super(update);
    }
    
    public ProcessAction(TxType txType) {
        super(txType);
    }
    
    /**
     * Final, so every subclass passes through the ticket and session lookup before its own logic
     * runs.
     */
    @Override
    public final ActionForward execute(TxContext txc, ActionMapping mapping, ActionForm form,
            HttpServletRequest req, HttpServletResponse resp) throws Exception {
    
        String ticket = Util.getTicket(req);
        if (ticket == null) {
            throw new ServletException("No ticket in request!");
        }
        
        req.setAttribute("ticket", ticket);
        SessionData data = (SessionData) req.getSession().getAttribute(ticket);
        // No error is raised here; subclasses only run when data exists and may assume it is
        // non-null.
        if (data == null) {
            return null;
        }
        return execute(data, mapping, form, req, resp);
    }
    
    protected abstract ActionForward execute(SessionData data, ActionMapping mapping,
            ActionForm form, HttpServletRequest req, HttpServletResponse resp) throws Exception;
}
