/*
 * Prepares the annotation page for one image of one object. It requires the objectId and imageName
 * request parameters and sends the user to the error target if either is blank. It asks the
 * request's image handler for all images of that object without annotation preview. It then
 * publishes the URL of the image whose file name matches imageName as the "imageUrl" attribute
 * before forwarding to the view.
 */
package com.lantato.tvc.core.gui.imagemanager.edit.annotate.actions;

import com.lantato.tvc.core.actions.NewTxAction;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.gui.image.ImageFormat;
import com.lantato.tvc.core.gui.imageflow.model.Image;
import com.lantato.tvc.core.gui.imagemanager.handler.ImageHandler;
import com.lantato.tvc.core.gui.imagemanager.util.ImageManagerUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionError;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * InitAnnotate The annotation action.
 */
public class InitAnnotate extends NewTxAction
{
    /* ======================================================================= */

    /**
     * The logger.
     */
    private static final Logger logger=Logger.getLogger(InitAnnotate.class);

    /* ======================================================================= */

    /**
     * Execute.
     * 
     * @param txc
     *            the tx context
     * @param mapping
     *            the mapping
     * @param form
     *            the form
     * @param request
     *            the request
     * @param response
     *            the response
     * 
     * @return the action forward
     */
    @Override
    public ActionForward execute(TxContext txc,
                                 ActionMapping mapping,
                                 ActionForm form,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception
    {

        String objectId=request.getParameter("objectId");
        String imageName=request.getParameter("imageName");

        // A null, empty or whitespace-only objectId stops the action here. The error is saved as a
        // global error and the "error" forward is used.
        if (StringUtils.isOnlyWhitespaceOrEmpty(objectId))
        {
            saveGlobalError(request, new ActionError("tvc.core.imagemanager.error.parameter.objectid.missing"));
            return findForwardOrTargetPage(request, mapping, "error");
        }

        // The image name is checked after the object id, so when both are missing only the object
        // id error is reported.
        if (StringUtils.isOnlyWhitespaceOrEmpty(imageName))
        {
            saveGlobalError(request, new ActionError("tvc.core.imagemanager.error.parameter.imagename.missing"));
            return findForwardOrTargetPage(request, mapping, "error");
        }

        if (logger.isDebugEnabled())
        {
            logger.debug("Image Edit [" + objectId + "] file [" + imageName + "]");
        }

        // getImages takes an array of ids, so the single id is wrapped in a one-element array.
        String[] objectIds=new String[] { objectId };

        ImageHandler ih=ImageManagerUtils.getImageHandler(request);

        Environment env=RequestUtils.newEnv(request, response);
        // Setting previewAnnotation to false asks the handler for the plain image, so the editor
        // can draw annotations on a clean copy.
        env.put("previewAnnotation", false); // show the image without annotation preview

        Image[] images=ih.getImages(objectIds, env, ImageFormat.GENERIC);

        // A null or empty result skips the search, and the view is still shown, just without an
        // imageUrl attribute.
        if (images != null && images.length > 0)
        {
            for (Image image : images)
            {
                // File names are compared ignoring case, so "Photo.PNG" matches "photo.png". If
                // several images match, each one overwrites the attribute and the last match wins.
                if (image.getFileName().equalsIgnoreCase(imageName))
                {
                    request.setAttribute("imageUrl", image.getURL());
                }
            }
        }

        // The page is forwarded to "view" whether or not a matching image was found.
        return findForwardOrTargetPage(request, mapping, "view");

    }

}
