/*
 * Opens the upload page. The request's image handler resolves the target object ids, and the
 * "view" forward is used when it returns any; otherwise a global error for the missing object id
 * is saved and "error" is used.
 */
package com.lantato.tvc.core.gui.imagemanager.upload.actions;

import com.lantato.tvc.core.actions.NewTxAction;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.gui.imagemanager.handler.ImageHandler;
import com.lantato.tvc.core.gui.imagemanager.util.ImageManagerUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionError;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InitUpload extends NewTxAction {

	private static final Logger logger = Logger.getLogger(InitUpload.class);
	
	@Override
	public ActionForward execute(TxContext txc, ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
    	ImageHandler ih = ImageManagerUtils.getImageHandler(request);
        // The ids come from the handler rather than a fixed parameter, so the handler decides
        // which request values name the objects.
        String[] objectIds = ih.getImageOids(request);
        
        if(logger.isDebugEnabled()) {
            logger.debug("Init upload page [" + Arrays.toString(objectIds) + "]");
        }
        
        // Only null counts as missing; an empty array still opens the view.
        if(objectIds != null) {    
            return findForwardOrTargetPage(request, mapping, "view");
        }
        else {
            saveGlobalError(request, new ActionError("tvc.core.imagemanager.error.parameter.objectid.missing"));
            return findForwardOrTargetPage(request, mapping, "error");
        }
	}
	
}
