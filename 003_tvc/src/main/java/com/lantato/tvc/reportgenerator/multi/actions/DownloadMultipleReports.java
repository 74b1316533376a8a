/*
 * Serves a finished multi-report result as a ZIP download. The attachment name gets a .zip suffix
 * and the content type is the ZIP MIME type, while the transfer itself stays in the inherited
 * download logic.
 */
package com.lantato.tvc.reportgenerator.multi.actions;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.util.ResponseUtils;
import com.lantato.tvc.reportgenerator.Type;
import com.lantato.tvc.reportgenerator.actions.DownloadReport;
import com.lantato.tvc.reportgenerator.actions.SessionData;
import com.lantato.tvc.reportgenerator.concurrent.Result;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public class DownloadMultipleReports extends DownloadReport {

    @Override
    protected void performDownload(HttpServletResponse res, SessionData sessionData, Result reportBB) throws TVCException,
            IOException {
        // Headers must be set before the response body is committed, so this happens before
        // delegating; a report file name "sales" downloads as "sales.zip".
        ResponseUtils.setContentDisposition(res, sessionData.getReport().getFileName() + ".zip");
        super.performDownload(res, sessionData, reportBB);
    }

    @Override
    protected String getContentType(SessionData data) {
        // The session data is ignored, so every download through this action is labelled ZIP.
        return Type.ZIP.getMimeType();
    }

}
