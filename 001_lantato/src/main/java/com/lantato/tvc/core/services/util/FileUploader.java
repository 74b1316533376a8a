/*
 * Ajax helpers for a client-side upload: they hand out an id and then discard, or poll the status
 * of, the upload tracked under that id. The tracking state comes from the FileUploaderManager for
 * the request. When there is none, remove does nothing and isCompleted reports false.
 */
package com.lantato.tvc.core.services.util;

import com.lantato.tvc.core.io.FileUploaderManager;
import com.lantato.tvc.core.util.SessionUtils;
import com.lantato.tvc.core.xml.ajax.AjaxEngine;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxMethod;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxService;

import javax.servlet.http.HttpServletRequest;

@AjaxService("fileUploader")
public class FileUploader {

  @AjaxMethod(async = false, useContext = false)
  public String getNewFileId() {
    // The key is generated from the session, so ids are issued per session.
    return SessionUtils.getGeneratedKey(AjaxEngine.getAjaxContext()
        .getRequest().getSession());
  }

  @AjaxMethod(async = false, useContext = false)
  public void remove(String fileId) {
    HttpServletRequest request = AjaxEngine.getAjaxContext().getRequest();
    FileUploaderManager mgr = FileUploaderManager.getInstance(request);
    if (mgr != null) {
      mgr.remove(fileId);
    }
  }

  @AjaxMethod(async = false, useContext = false)
  public boolean isCompleted(String fileId) {
    HttpServletRequest request = AjaxEngine.getAjaxContext().getRequest();
    FileUploaderManager mgr = FileUploaderManager.getInstance(request);
    if (mgr != null) {
      // Every status other than 1 falls through to false, as does a missing manager.
      switch (mgr.getFileUploadStatus(fileId)) {
      // status 1 means the upload has completed
      case 1:
        return true;
      }
    }
    return false;
  }
}
