/*
 * Answers a request for the images already stored on the target objects with a JSON array, one
 * entry per SMALL image. Full-size (GENERIC) images are also loaded and indexed by file name
 * without suffix, only to report the full-size file size for the matching small image. The
 * response is written directly and the action returns null, so when no small images are found the
 * body stays empty.
 */
package com.lantato.tvc.core.gui.imagemanager.upload.actions;

import com.lantato.tvc.core.actions.NewTxAction;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.gui.image.ImageFormat;
import com.lantato.tvc.core.gui.imageflow.model.Image;
import com.lantato.tvc.core.gui.imagemanager.handler.ImageHandler;
import com.lantato.tvc.core.gui.imagemanager.util.ImageManagerUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.json.JSON;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Load existing images from the business object and write them
 * to the response as JSON.
 */
public class LoadExistingImages extends NewTxAction {
    
    private static final Logger logger = Logger.getLogger(LoadExistingImages.class);

	@Override
	public ActionForward execute(TxContext txc, ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		ImageHandler ih = ImageManagerUtils.getImageHandler(request);
		String[] objectIds = ih.getImageOids(request);
		
    	if(logger.isDebugEnabled()) {
    		logger.debug("Load existing images [" + Arrays.toString(objectIds) + "]");
    	}
    	
    	Environment env = RequestUtils.newEnv(request, response);

    	// get small images
    	Image[] smallImages = ih.getImages(objectIds, env, ImageFormat.SMALL);
    	
    	// may be null
    	if(smallImages != null) {

	    	// get generic format images
	    	Image[] fullSizeImages = ih.getImages(objectIds, env, ImageFormat.GENERIC);

	    	// A later image with the same base name replaces an earlier one in this map.
	    	Map<String,Image> fullSizeImagesMap = new HashMap<String,Image>();
	    	for(Image image : fullSizeImages) {
	    		String fnws = ImageManagerUtils.fileNameWithoutSuffix(image.getFileName());
	    		fullSizeImagesMap.put(fnws, image);
	    	}
	
	    	PrintWriter out = response.getWriter();
	        response.setContentType("application/json");
	
	        // The list keeps the order of the SMALL array as the handler returned it.
	        List<Map<String, Object>> fileList = new ArrayList<Map<String, Object>>();
	        for(Image image : smallImages) {
	        	Map<String, Object> fileMap = new HashMap<String, Object>();
	        	
	        	String fnws = ImageManagerUtils.fileNameWithoutSuffix(image.getFileName());
	        	
	    		fileMap.put("name", image.getFileName());
	    		// A small image without a full-size image of the same base name reports its own
	    		// file size.
	    		Image fullSizeImage = fullSizeImagesMap.get(fnws);
	    		fileMap.put("size", (fullSizeImage != null ? fullSizeImage : image).getFileSize());
	        	// Both url and thumbnail_url point at the SMALL image, and delete_url is fixed
	        	// text, so these entries carry no delete link.
	        	fileMap.put("url", image.getURL());
	        	fileMap.put("thumbnail_url", image.getURL());
	        	fileMap.put("delete_url", "notused");
	        	fileList.add(fileMap);
	        }
	         
	        // Each map becomes one JSON object with the keys name, size, url, thumbnail_url and
	        // delete_url.
	        JSON j = new JSON();
	        out.write(j.convert(fileList));
	        out.flush();
	        // Closing the writer ends the response; no forward follows.
	        out.close();
    	}

        
        // the response is written directly, so no forward is returned
        return null;
    }
}
