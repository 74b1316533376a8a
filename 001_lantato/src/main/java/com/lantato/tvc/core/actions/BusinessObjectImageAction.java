package com.lantato.tvc.core.actions;

import com.lantato.tvc.core.util.ImageUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

/**
 * Action (or, more correctly, presentation class ;-) ) that 
 * returns the image of the business object given by the objectId parameter.
 *
 */
public class BusinessObjectImageAction extends ImageRetreiveAction  {

    /**
     * Override getImageData
     */
    protected ImageData getImageData(HttpServletRequest request) throws IOException {
    	String oid = RequestUtils.getParameter(request, "objectId"); 
    	// A missing or blank objectId answers NO_IMAGE without querying for an image.
    	if(!StringUtils.isOnlyWhitespaceOrEmpty(oid)){   		 
			return new GIFImageData(ImageUtils.gifencode(ImageUtils.getImage(oid)));
		}
    	return NO_IMAGE;
    }
}
