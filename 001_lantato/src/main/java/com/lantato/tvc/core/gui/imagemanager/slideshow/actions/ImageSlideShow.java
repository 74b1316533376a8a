/*
 * Prepares the slideshow page. The request's image handler names the object ids to show, and their
 * full-size (GENERIC) and THUMBNAIL images are loaded and stored as the request attributes
 * "images" and "thumbs", which the slideshow tag reads when rendering. When the handler returns no
 * ids, a global error is saved and the "error" forward is used instead of "view".
 */
package com.lantato.tvc.core.gui.imagemanager.slideshow.actions;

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

public class ImageSlideShow extends NewTxAction {

	private static final Logger logger = Logger.getLogger(ImageSlideShow.class);
	
	@Override
	public ActionForward execute(TxContext txc, ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		
		ImageHandler ih = ImageManagerUtils.getImageHandler(request);
        String[] objectIds = ih.getImageOids(request);
        
        if(logger.isDebugEnabled()) {
            logger.debug("Load Image Slideshow [" + Arrays.toString(objectIds) + "]");
        }
        
        if(objectIds != null) {
            Environment env = RequestUtils.newEnv(request, response);
            // Both lookups share one Environment built from this request and response. The two
            // arrays are not paired here; the tag matches them by file name without suffix.
            Image[] images = ih.getImages(objectIds, env, ImageFormat.GENERIC);
            Image[] thumbs = ih.getImages(objectIds, env, ImageFormat.THUMBNAIL);
            request.setAttribute("images", images);
            request.setAttribute("thumbs", thumbs);
            
    		return findForwardOrTargetPage(request, mapping, "view");
    		
        }
        else {
            saveGlobalError(request, new ActionError("tvc.core.imagemanager.error.parameter.objectid.missing"));
            return findForwardOrTargetPage(request, mapping, "error");
        }
	}
}
