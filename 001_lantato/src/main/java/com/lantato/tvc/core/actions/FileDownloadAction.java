/*
 * Serves one file attached to a business object, chosen by request parameters, within the UPDATE
 * transaction type that the constructor passes to NewTxAction. execute checks objectId. When
 * format or file name is missing, it looks for exactly one file on the object that matches
 * whichever value is given, then passes everything to downloadFile. downloadFile either redirects
 * the browser to an FCS checkout URL, or streams the file into the response itself, with headers
 * derived from the download name.
 */
package com.lantato.tvc.core.actions;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.domain.to.FileTO;
import com.lantato.tvc.core.db.domain.to.TOFactory;
import com.lantato.tvc.core.db.fcs.FCS;
import com.lantato.tvc.core.db.fcs.FCSConfig;
import com.lantato.tvc.core.db.fcs.FCSImpl;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.ResponseUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class FileDownloadAction extends NewTxAction {
    
    private static final Logger logger = Logger.getLogger(FileDownloadAction.class);

    public FileDownloadAction() {
    	super(TxType.UPDATE);
	}
    
    /**
     * Download a file. Returns the file from FCS if enabled (and checkout is allowed),
     * otherwise returns the file from the Database (using TVC API).
     */
    public ActionForward execute(TxContext txc,
            ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {

    	String objectId = RequestUtils.getObjectId(request);
	        
	    if (StringUtils.isOnlyWhitespaceOrEmpty(objectId)) {
	        throw new TVCException("No objectId param in request");
	    }
	        
	        
	    // nullIfEmpty turns empty parameters into null, so the checks below treat "format=" the
	    // same as a missing format.
	    String format = StringUtils.nullIfEmpty(RequestUtils.getParameter(request, "format"));
	    String file = StringUtils.nullIfEmpty(RequestUtils.getParameter(request, "file"));	        

	    // The object's file list is only consulted when at least one value is missing; when both
	    // format and file are given they are passed on without any check here.
	    if (format == null || file == null) {
	        FileTO[] files = TOFactory.createFiles(objectId);
	        FileTO matched = null;
	            
	        int matchedCount = 0;
	        if (files != null && files.length > 0) {
	            for (FileTO element : files) {
	                // A file matches on format, on file name, or on anything when neither is
	                // given. Example: with format=generic and three files, two of them generic,
	                // matchedCount ends at 2 and the request fails; with neither parameter, any
	                // object holding more than one file fails.
	                if ((format != null && element.getFormat().equals(format)) ||
	                    (file != null && element.getFileName().equals(file)) ||
	                    (format == null && file == null)) {
	                    matched = element;
	                    matchedCount++;
	                }
	            }
	        }
	            
	        // Zero matches and several matches both throw; a count of exactly 1 means matched was
	        // assigned in the loop above.
	        if (matchedCount != 1) {
	            throw new TVCException("Unable to find file for checkout");
	        } else {
	            file = matched.getFileName();
	            format = matched.getFormat();
            }
	    }
	        
	        
	    // The fcs and lock flags default to false when absent, and an empty downloadAs becomes
	    // null.
	    return downloadFile(request, response, RequestUtils.getParameterAsBoolean(request, "fcs", false), objectId,
                format, file, RequestUtils.getParameterAsBoolean(request, "lock", false),
                StringUtils.nullIfEmpty(RequestUtils.getParameter(request, "downloadAs"))); 
    }
    
    protected ActionForward downloadFile(HttpServletRequest request, HttpServletResponse response, boolean useFcs, String objectId, String format, String file, boolean lock, String downloadAs) throws TVCException, IOException {
        
        
        // Without downloadAs, the stored file name drives both the Content-Disposition header and
        // the MIME lookup.
        if (downloadAs == null) {
            downloadAs = file;
        }
        
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("About to perform checkout of %s [objectId=%s, format=%s, fileName=%s]", 
                    downloadAs, objectId, format, file));
        }
                
        //Check out file from FCS if allowed:
        FCS fcs = (useFcs && FCSConfig.getInstance().isFCSEnabled()) ? 
                FCSImpl.get() : null;
        
        // The redirect happens only when the caller asked for FCS, FCSConfig has it enabled and
        // the file is eligible; otherwise control falls through to streaming from the database.
        if (fcs != null && fcs.isCheckoutEligible(objectId, format, file)) {
            ActionForward af = new ActionForward();
            af.setPath(fcs.getCheckoutURL(objectId, format, file, lock).getURL());
            af.setRedirect(true);
            return af;
        } 
        
        //Otherwise, check out file using TVC
        OutputStream out = response.getOutputStream();
        
        ResponseUtils.setContentDisposition(response, downloadAs);
        // The MIME type comes from the servlet container's mapping for the name; when it has none,
        // the generic octet-stream type is sent instead.
        String mimeType = servlet.getServletContext().getMimeType(downloadAs);
        if (mimeType != null) {
            response.setContentType(mimeType);
        } else {
            response.setContentType("application/octet-stream");
        }
        BusinessObjectUtils.checkoutFile(objectId, format, file, lock, out);
        
        // Null means no forward, because the file body has already been written to the response.
        return null;
    }
}
