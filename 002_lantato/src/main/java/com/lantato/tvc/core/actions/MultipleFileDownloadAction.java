/*
 * Serves file downloads from a business object: a single file goes through the inherited
 * downloadFile, while several are streamed as one zip archive. execute requires an objectId. When
 * both format and file are given it downloads that file directly; otherwise it lists all the
 * object's files grouped by format and chooses the single or zip path by how many it finds. The
 * optional lock flag is passed to both paths, while downloadAs applies only to single downloads
 * and the object parameter only names the zip.
 */
package com.lantato.tvc.core.actions;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.BusinessObjectUtils;
import com.lantato.tvc.core.db.domain.to.FileTO;
import com.lantato.tvc.core.db.domain.to.TOFactory;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Wrapper for checkout files from a business object.
 * 
 */
public class MultipleFileDownloadAction extends FileDownloadAction {

    @Override
    public ActionForward execute(TxContext txc, ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {
        // Get param
        String objectId = RequestUtils.getObjectId(request);
        // Used only as the base name of the zip archive.
        String name = RequestUtils.getParameter(request, "object");

        if (StringUtils.isOnlyWhitespaceOrEmpty(objectId)) {
        	throw new TVCException("No objectId param in request");
        }
        
        String format = RequestUtils.getParameter(request, "format");
        String file = RequestUtils.getParameter(request, "file");

        // Optional parameter
        boolean lock = RequestUtils.getParameterAsBoolean(request, "lock", false);
        boolean fcs = RequestUtils.getParameterAsBoolean(request, "fcs", false);
        String downloadAs = StringUtils.nullIfEmpty(RequestUtils.getParameter(request, "downloadAs"));

        Map<String, List<String>> files = new HashMap<String, List<String>>();
        boolean singleFile = false;

        // If the format or fileName is null or empty, then assume the download includes all files.
        if (!StringUtils.isBlank(format) && !StringUtils.isBlank(file)) {
            singleFile = true;
        } else {
            // Reached when format or file is blank; if only one of them was given, it is ignored
            // and the object's file list decides.
            FileTO[] f = TOFactory.createFiles(objectId);            
            int matchedCount = 0;
            if (f != null && f.length > 0) {
                for (FileTO element : f) {
                    addFile(files, element.getFormat(), element.getFileName());
                    // Overwritten on every pass, so after the loop they hold the last file; they
                    // are used only when exactly one file was found.
                    format = element.getFormat();
                    file = element.getFileName();
                    matchedCount++;
                }
            }
            // No files fails the request; exactly one reuses the single-file path with the format
            // and name just captured.
            if (matchedCount < 1) {
                throw new TVCException("Unable to find file for checkout");
            } else if (matchedCount == 1) {
                singleFile = true;
            }
        }

        if (singleFile) {
        	return downloadFile(request, response, fcs, objectId, format, file, lock, downloadAs);
        }
                   
        return downloadFiles(request, response, fcs, objectId, files, lock, name);
    }

    protected ActionForward downloadFiles(HttpServletRequest request,
                         HttpServletResponse response,
                         boolean useFcs,
                         String objectId,
                         Map<String, List<String>> files,
                         boolean lock,
                         String zipName) throws Exception {    	
    	 //Prepare response and headers.  
        response.setContentType("application/zip");  
        // The zip name is sent as a quoted string built by quotedFileName.
        response.setHeader("Content-Disposition", "attachment; filename=" + quotedFileName(zipName + ".zip"));  
        
        //Write to the output stream  
        OutputStream os = response.getOutputStream();  
        
		// Streams the archive straight into the response body; the files map goes from format to
		// file names, as built by addFile.
		BusinessObjectUtils.checkoutMultipleFiles(objectId, files, os, lock);
		
		os.close();
		
		return null;
	}

	/**
	 * Drops control characters below 0x20 and DEL, and escapes quote and backslash. For a"b\c the
	 * result is "a\"b\\c", including the surrounding quotes.
	 */
	private static String quotedFileName(String fileName) {
        StringBuilder sb = new StringBuilder(fileName.length() + 2);
        sb.append('"');
        for (int i = 0; i < fileName.length(); i++) {
            char c = fileName.charAt(i);
            if (c < 0x20 || c == 0x7f) {
                continue;
            }
            if (c == '"' || c == '\\') {
                sb.append('\\');
            }
            sb.append(c);
        }
        sb.append('"');
        return sb.toString();
    }

	/**
	 * Groups names by format, keeping insertion order within each format; a format's list is
	 * created on first use.
	 */
	private void addFile(Map<String, List<String>> formatFiles, String format, String file) throws Exception {
        if (!formatFiles.containsKey(format)) {
            formatFiles.put(format, new ArrayList<String>());
        }

        List<String> files = formatFiles.get(format);
        files.add(file);
    }
}
