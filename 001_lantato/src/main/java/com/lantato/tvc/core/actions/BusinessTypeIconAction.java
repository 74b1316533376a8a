package com.lantato.tvc.core.actions;

import com.lantato.tvc.core.util.ImageUtils;
import com.lantato.tvc.core.util.RequestUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * Action (or, more correctly, presentation class ;-) ) that 
 * returns the image of the corresponding business type.
 *
 */
public class BusinessTypeIconAction extends ImageRetreiveAction  {

    /**
     * Override getImageData
     */
    protected ImageData getImageData(HttpServletRequest request) throws IOException {
        
        String type = RequestUtils.getParameter(request, "type");
        String oid = RequestUtils.getParameter(request, "objectId");
        // Either parameter is enough, and both are passed on. NO_IMAGE is returned only when both
        // are absent.
        if (type == null && oid == null) {
            return NO_IMAGE;
        } else {
            
            return new GIFImageData(ImageUtils.gifencode(

                    ImageUtils.getTypeImage(type, oid)));
        }
    }
}
