/*
 * Handles a multipart upload to the object named by the objectId parameter. Each uploaded file is
 * format-checked and checked in as a GENERIC image inside one transaction. After commit, each
 * result map gets the size and URL of the SMALL image with the same base name, and the list is
 * written as JSON. Any failure writes a single "TVCError: " line instead and aborts the
 * transaction if it is still active.
 */
package com.lantato.tvc.core.gui.imagemanager.upload.actions;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.actions.NewTxAction;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.gui.image.ImageFormat;
import com.lantato.tvc.core.gui.imageflow.model.Image;
import com.lantato.tvc.core.gui.imagemanager.handler.ImageHandler;
import com.lantato.tvc.core.gui.imagemanager.util.ImageManagerUtils;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.json.JSON;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;
import com.lantato.tvc.struts.upload.CommonsMultipartRequestHandler;
import com.lantato.tvc.struts.upload.FormFile;
import com.lantato.tvc.struts.upload.MultipartRequestHandler;
import com.lantato.tvc.struts.upload.MultipartRequestWrapper;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Perform upload of files to the storage.
 */ 
public class PerformUpload extends NewTxAction {

    private static final Logger logger = Logger.getLogger(PerformUpload.class);
    
	@Override
	public ActionForward execute(TxContext txc, ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

	    String objectId = request.getParameter("objectId");
	    
	    if(logger.isDebugEnabled()) {
	    	logger.debug("Perform upload to [" + objectId + "]");
	    }

	    ImageHandler ih = ImageManagerUtils.getImageHandler(request);
	    Environment env = RequestUtils.newEnv(request, response);
	  	
		MultipartRequestWrapper mrw = new MultipartRequestWrapper(request);
		// The multipart body is parsed only when handleRequest runs inside the try, so parse
		// errors reach the same error output.
		MultipartRequestHandler handler = new CommonsMultipartRequestHandler();
		handler.setServlet(servlet);
		
		PrintWriter out = response.getWriter();
		
		// clients may expect either JSON or plain text in return, so check the accept header
		String acceptHeader = request.getHeader("accept");
		// Example: an accept of "application/json, text/javascript" gives application/json, while
		// a missing header gives text/plain. The body is the same JSON either way.
		if(!StringUtils.isOnlyWhitespaceOrEmpty(acceptHeader) && acceptHeader.contains("application/json")) {
			response.setContentType("application/json");
		}
		else {
			response.setContentType("text/plain");
		}
		
        // Every check-in in the loop runs in this one transaction. A failure on any file,
        // including an invalid format, leads to abort of the transaction holding the earlier
        // check-ins too.
        txc.start(true);
		try {
			handler.handleRequest(mrw);
			
			List<Map<String, Object>> fileList = new ArrayList<Map<String, Object>>();
			
			Iterator<?> files = handler.getFileElements().values().iterator();
			
			while(files.hasNext()) {
				FormFile f = (FormFile)files.next();
				if(logger.isDebugEnabled()) {
					logger.debug("Upload file [" + f.getFileName() + "]");
				}
				
				if(!ImageManagerUtils.isValidFileFormat(f.getFileName())) {
					throw new TVCException(MessageUtils.getMessage(request, "tvc.core.imagemanager.checkin.invalidfileformat"));
				}
				
				// The size is passed as decimal text and the last argument as 0. The returned map
				// must carry the file's "name", since loadImageUrls looks the stored image up by
				// it.
				Map<String,Object> fileMap = ih.checkinFile(objectId, f.getInputStream(), f.getFileName(), Integer.toString(f.getFileSize()), ImageFormat.GENERIC.getName(), 0);
				fileList.add(fileMap);
			}
            
            // Commit comes before loadImageUrls, so the image lookup runs on committed check-ins;
            // for failures after this point, isTransactionActive decides whether abort is still
            // called.
            txc.commit();
            fileList = loadImageUrls(objectId, fileList, env, ih);
            
            JSON j = new JSON();
            out.write(j.convert(fileList));
            out.flush();
            out.close();
		}
		catch(Exception e) {
            String errorMess = MessageUtils.getMessage(request, "tvc.core.imagemanager.checkin.error");
            logger.error(errorMess + " : " + e.getMessage());
            
            if (txc.isTransactionActive()) {
                txc.abort();
            }
            
            // The error text goes out with whichever content type was chosen above, even
            // application/json.
            out.write("TVCError: " + errorMess + " : " + e.getMessage());
            out.flush();
            out.close();
		}

		// the response is written directly, so no forward is returned
		return null;
		
	}
    
    /**
     * Indexes the object's SMALL images by file name without suffix. Each checked-in entry then
     * gets that image's URL as both url and thumbnail_url, and its file size as size.
     */
    private List<Map<String, Object>> loadImageUrls(String objectId, List<Map<String, Object>> fileList, Environment env, ImageHandler ih) throws TVCException {
        
        String[] objectIds = new String[] { objectId };
        
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        
    	// get small images
    	Image[] smallImages = ih.getImages(objectIds, env, ImageFormat.SMALL);

    	Map<String,Image> smallImageMap = new HashMap<String,Image>();
    	for(Image image : smallImages) {
    		String fnws = ImageManagerUtils.fileNameWithoutSuffix(image.getFileName());
    		smallImageMap.put(fnws, image);
    	}

        
    	for(Map<String, Object> fileMap : fileList) {
    		String fileName = (String)fileMap.get("name");
    		String fnws = ImageManagerUtils.fileNameWithoutSuffix(fileName);
    	
    		String url = smallImageMap.get(fnws).getURL();
    		String thumUrl = smallImageMap.get(fnws).getURL();

    		fileMap.put("size", smallImageMap.get(fnws).getFileSize());
    		fileMap.put("url", url);				
    		fileMap.put("thumbnail_url", thumUrl);
    		list.add(fileMap);
    	}
        return list;
    }
}
