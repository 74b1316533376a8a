/*
 * Shows the stored annotation of one image. It takes objectId and imageName from the request and
 * asks the request's image handler for the URL of the annotated image. It sets that URL as the
 * "imageUrl" attribute only when the URL is non-blank, and always forwards to the view.
 */
package com.lantato.tvc.core.gui.imagemanager.edit.annotate.actions;

import com.lantato.tvc.core.actions.NewTxAction;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.gui.imagemanager.handler.ImageHandler;
import com.lantato.tvc.core.gui.imagemanager.util.ImageManagerUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ViewAnnotation extends NewTxAction
{
    /** The logger. */
    private static final Logger logger=Logger.getLogger(ViewAnnotation.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public ActionForward execute(TxContext txc,
            ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception
    {

        // Unlike InitAnnotate, these parameters are not checked here. Null or blank values go
        // straight to the handler.
        String objectId=request.getParameter("objectId");
        String imageName=request.getParameter("imageName");

        if (logger.isDebugEnabled())
        {
            logger.debug("View annotation[" + objectId + "] file [" + imageName + "]");
        }

        ImageHandler ih=ImageManagerUtils.getImageHandler(request);
        String url=ih.getAnnotatedImageUrl(request, objectId, imageName);
        // A null or blank URL leaves "imageUrl" unset, so the view is rendered without an image
        // instead of sending the user to an error page.
        if (!StringUtils.isOnlyWhitespaceOrEmpty(url))
        {
            request.setAttribute("imageUrl", url);
        }

        return findForwardOrTargetPage(request, mapping, "view");
    }
}
