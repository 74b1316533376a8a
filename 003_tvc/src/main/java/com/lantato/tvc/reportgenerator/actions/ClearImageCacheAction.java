/*
 * Lets a privileged user reset the FOP image cache, then forwards to the error page to show a
 * confirmation.
 */
package com.lantato.tvc.reportgenerator.actions;

import com.lantato.tvc.core.actions.admin.PrivilegedUserAction;
import com.lantato.tvc.fop0205.image.FopImageFactory;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ClearImageCacheAction extends PrivilegedUserAction {

    protected ActionForward performPrivileged(final ActionMapping mapping, final ActionForm form, final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        // The confirmation is a label key sent through the global-error channel so that the error
        // page displays it.
        addGlobalError(request, "tvc.reportgenerator.label.imageCacheCleared");
        FopImageFactory.resetCache();
        return findErrorForward(request, mapping);
    }

}
