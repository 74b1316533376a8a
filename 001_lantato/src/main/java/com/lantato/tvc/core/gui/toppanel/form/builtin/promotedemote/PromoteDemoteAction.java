/*
 * Handles a click on a promote or demote icon by reading the "promote" flag and promoting or
 * demoting the object whose id is in the request. It then refreshes the form through the inherited
 * execute. A failure is added to the request as a global error and logged, not rethrown, so the
 * form is redrawn either way.
 */
package com.lantato.tvc.core.gui.toppanel.form.builtin.promotedemote;

import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.gui.toppanel.actions.RefreshForm;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionError;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class PromoteDemoteAction extends RefreshForm {

    protected static final String REQUEST_PARAM_PROMOTE = "promote";


    private static final Logger logger = Logger.getLogger(PromoteDemoteAction.class);

    public ActionForward execute(final TxContext txc, final ActionMapping mapping, final ActionForm form,
            final HttpServletRequest request, final HttpServletResponse response) throws Exception {
            
        try {
            
            // A missing parameter falls back to false, so a request without it demotes the object.
            boolean promote = RequestUtils.getParameterAsBoolean(request, REQUEST_PARAM_PROMOTE, false);
            
            if(promote){
                BusinessObjectUtils.promote(RequestUtils.getObjectId(request));
            } else {
                BusinessObjectUtils.demote(RequestUtils.getObjectId(request));
            }
            
        } catch (Exception e) {
            
            addGlobalError(request, new ActionError("tvc.core.error.tvcExceptionDefault", e.getMessage()));
            logger.error(e.getMessage(), e);
        }

        // This runs after the catch block, so the refresh happens even when promotion failed, and
        // the error added above can be shown.
        return super.execute(txc, mapping, form, request, response);
    }
}
