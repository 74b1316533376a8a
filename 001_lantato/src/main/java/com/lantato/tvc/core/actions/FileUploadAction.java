package com.lantato.tvc.core.actions;

import com.lantato.tvc.core.io.FileUploaderManager;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Action (or, more correctly, presentation class ;-) ) that 
 * uploads a file from a HTML form.
 */
public class FileUploadAction extends TVCAction {
    /**
     * Performs the action.
     */
    public ActionForward executeImpl(
            ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
    throws Exception {
     
        FileUploaderManager.getInstance(request).uploadFile(request, servlet);
        //Respond with no content and close the output stream
        response.setStatus(HttpServletResponse.SC_NO_CONTENT);
        // Status 204 and closing the stream end the response with no body. The null forward keeps
        // anything else from being rendered.
        response.getOutputStream().close();
        
        return null;
    }
}
