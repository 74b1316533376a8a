/*
 * Streams a finished report back to the browser. It takes the job handle from the session data,
 * blocks until the job completes and writes the result with the report's content type. A negative
 * content length is answered with 204 No Content. It returns null because the response has already
 * been written.
 */
package com.lantato.tvc.reportgenerator.actions;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.io.IOUtils;
import com.lantato.tvc.core.util.UserAgentDetector;
import com.lantato.tvc.core.util.zip.GZipFilter;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.Type;
import com.lantato.tvc.reportgenerator.concurrent.Handle;
import com.lantato.tvc.reportgenerator.concurrent.Result;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DownloadReport extends ProcessAction {
	private static final Logger logger = Logger.getLogger(DownloadReport.class);

	public DownloadReport() {
		super(false);
	}

	@Override
	protected ActionForward execute(final SessionData data, final ActionMapping mapping, final ActionForm form, final HttpServletRequest req, final HttpServletResponse resp) throws Exception {
		final Handle h = data.getHandle();
		if(h==null) {
			saveGlobalError(req, "tvc.reportgenerator.error.handle.unavailable");
			// A missing handle saves a message, while a null result at 285 forwards without one.
			return mapping.findForward("error-page");
		}

		// Blocks the request thread until the report job finishes.
		final Result result = h.waitForCompletion();
		if(result==null) {
			return findForwardOrTargetPage(req, mapping, "error-page");
		}

		// GZIP is turned off for Internet Explorer before any output is written.
		if(UserAgentDetector.get(req).isMSIE()) {
			if(logger.isDebugEnabled()) {
				logger.debug("Disabling GZIP compression for report delivery on IE");
			}
			GZipFilter.disable(resp);
		}

		if(result.getContentLength()<0) {
			resp.setStatus(HttpServletResponse.SC_NO_CONTENT);
		}
		else {
			performDownload(resp, data, result);
		}
		return null;
	}

	protected void performDownload(final HttpServletResponse resp, final SessionData data, final Result result) throws TVCException, IOException {
		// The length is cast to int for the servlet API.
		resp.setContentLength((int)result.getContentLength());
		resp.setStatus(HttpServletResponse.SC_OK);

		resp.setBufferSize(8*1024);

		String contentType = getContentType(data);
		// Falls back to the UNKNOWN type's MIME type when the report declares none.
		if(contentType==null) {
			contentType = Type.UNKNOWN.getMimeType();
		}
		resp.setContentType(contentType);

		final OutputStream out = resp.getOutputStream();
		final InputStream in = result.getReportData();
		IOUtils.copyStream(in,out);
		// Both streams are closed only after the copy completes.
		out.close();
		in.close();
	}

	protected String getContentType(final SessionData data) {
		return data.getReport().getContentType();
	}

}
