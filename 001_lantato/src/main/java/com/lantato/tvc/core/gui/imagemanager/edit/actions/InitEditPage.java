/*
 * Prepares the image edit page inside a new transaction. It asks the request's image handler which
 * object ids to edit and loads their images in the generic format. It then exposes those images to
 * the view as the "images" request attribute, or forwards to the error target when no ids are
 * found.
 */
package com.lantato.tvc.core.gui.imagemanager.edit.actions;

import com.lantato.tvc.core.actions.NewTxAction;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.gui.image.ImageFormat;
import com.lantato.tvc.core.gui.imageflow.model.Image;
import com.lantato.tvc.core.gui.imagemanager.handler.ImageHandler;
import com.lantato.tvc.core.gui.imagemanager.util.ImageManagerUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionError;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.util.Arrays;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * InitEditPage Action.
 */
public class InitEditPage extends NewTxAction
{
    /** The logger. */
    private static final Logger logger=Logger.getLogger(InitEditPage.class);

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
        // The handler is chosen from the request, and the same handler then decides which
        // parameters hold the object ids.
        ImageHandler ih=ImageManagerUtils.getImageHandler(request);
        String[] objectIds=ih.getImageOids(request);

        if (logger.isDebugEnabled())
        {
            logger.debug("Image Edit [" + Arrays.toString(objectIds) + "]");
        }

        // Only null is treated as missing here. An empty array passes this check and is handed to
        // getImages unchanged.
        if (objectIds == null)
        {
            saveGlobalError(request, new ActionError("tvc.core.imagemanager.error.parameter.objectid.missing"));
            return findForwardOrTargetPage(request, mapping, "error");
        }

        // The environment is built from the current request and response and is passed to the
        // handler so it can render the images.
        Environment env=RequestUtils.newEnv(request, response);

        Image[] images=ih.getImages(objectIds, env, ImageFormat.GENERIC);

        // The view page reads the loaded images from this "images" attribute.
        request.setAttribute("images", images);

        return findForwardOrTargetPage(request, mapping, "view");

    }
}
