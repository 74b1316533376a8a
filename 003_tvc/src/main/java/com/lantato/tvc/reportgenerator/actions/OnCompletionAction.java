/*
 * Chooses the response once a report process has finished, using the Handle stored in the
 * session's SessionData. execute reads the handle, binds polling data to the request, then
 * branches to a success, failure or other-error path. The success path gets the handle's Result
 * and puts the file name, length and format on the request. It then forwards either to the
 * report's download URL with its ${...} macros expanded or to the "ready" forward. Failure paths
 * put an error message, plus a stack trace when a cause exists, on the request and forward to
 * "error-page".
 */
package com.lantato.tvc.reportgenerator.actions;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.macro.KeyValueMacroResolver;
import com.lantato.tvc.core.db.aef.macro.MacroParser;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.concurrent.TaskFailure;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.ReportSettings;
import com.lantato.tvc.reportgenerator.concurrent.CompositeHandle;
import com.lantato.tvc.reportgenerator.concurrent.Handle;
import com.lantato.tvc.reportgenerator.concurrent.Result;
import com.lantato.tvc.reportgenerator.util.beans.PollingData;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This action is invoked when the report process is completed. What to do is basic on the Handle
 * object.
 * 
 * If the handle is a CompositeHandle and all handles are successful completed the behavior is
 * exactly the same as handling one handle that was successful.
 * 
 * This action expects a 'ticket' request parameter to get the SessionData object.
 * 
 */
public class OnCompletionAction extends ProcessAction {
    
    private static final Logger logger = Logger.getLogger(OnCompletionAction.class);
    
    public OnCompletionAction() {
        // Passes TxType.INACTIVE to the base action, unlike StartReportProcess, which passes
        // update=true.
        super(TxType.INACTIVE);
    }
    
    @Override
    protected ActionForward execute(SessionData data, ActionMapping mapping, ActionForm form,
            HttpServletRequest req, HttpServletResponse resp) throws Exception {
    
        Handle h = data.getHandle();
        // The handle stays null when StartReportProcess never stored one, for example when
        // createReport threw, so this case gets a global error instead of a dereference.
        if (h == null) {
            return handleInvalid(mapping, req);
        }
        
        ReportSettings rs = data.getReport().getSettings();
        // Polling data is bound before the branch, so the success, failure and other-error pages
        // all receive it. The last argument carries the report's showStackTrace setting.
        PollingData.initialBind(req, data, true, rs.isShowStackTrace());
        // Success is tested first, so a composite handle that counts as finished goes to
        // handleSuccess before its own isFailure is consulted.
        if (isSuccess(h)) {
            return handleSuccess(mapping, req, data);
        } else if (h.isFailure()) {
            return handleFailure(mapping, req, data);
        } else {
            return handleOtherError(mapping, req, data);
        }
    }
    
    /**
     * For a CompositeHandle, success only means that no child handle is inactive, pending or
     * running; the outcome of each child is not checked here. A composite with an empty child list
     * returns true. A single handle simply reports its own isSuccess.
     */
    protected boolean isSuccess(Handle h) {
        if (h instanceof CompositeHandle) {
            CompositeHandle ch = (CompositeHandle) h;
            for (Handle handle : ch.getHandles()) {
                if (handle.isInactive() || handle.isPending() || handle.isRunning()) {
                    return false;
                }
            }
            return true;
        } else {
            return h.isSuccess();
        }
    }
    
    protected ActionForward handleSuccess(ActionMapping mapping, HttpServletRequest req,
            SessionData data) throws TVCException, IOException {
        
        Handle h = data.getHandle();
        Report report = data.getReport();
        // The Result obtained here supplies the content length for the fileLength attribute.
        Result result = h.waitForCompletion();
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("Report is complete (success): %s [%s]", report.getName(),
                report.getId()));
        }
        
        req.setAttribute("fileName", report.getFileName());
        req.setAttribute("fileLength", result.getContentLength());
        req.setAttribute("format", report.getFormat().getName());
        // A configured download URL takes precedence over the "ready" forward. The three
        // attributes above are on the request either way.
        ActionForward downloadForward = getDownloadForward(mapping, req, report);
        if (downloadForward != null) {
            return downloadForward;
        }
        return mapping.findForward("ready");
    }
    
    /**
     * Returns null when the report has no download URL, so the caller falls back to "ready". The
     * macros ${WEBAPP}, ${CONTEXT}, ${TICKET} and ${REPORT} are replaced. Example:
     * "${CONTEXT}/dl?t=${TICKET}" with context path "/app" and ticket "abc" becomes
     * "/app/dl?t=abc".
     */
    protected ActionForward getDownloadForward(ActionMapping mapping, HttpServletRequest req,
            Report report) {
    
        String downloadURL = report.getDownloadURL();
        if (downloadURL == null) {
            return null;
        }
        // A URL without '$' cannot hold a ${...} macro, so building the parser is skipped.
        if (downloadURL.contains("$")) { // short curcuit
            Map<Object, Object> values = new HashMap<Object, Object>();
            values.put("WEBAPP", RequestUtils.getContextURL(req));
            values.put("CONTEXT", req.getContextPath());
            values.put("TICKET", Util.getTicket(req));
            values.put("REPORT", report.getId());
            
            MacroParser parser = new MacroParser();
            parser.add(new KeyValueMacroResolver("${", "}", values));
            downloadURL = parser.parse(downloadURL);
        }
        
        if (logger.isDebugEnabled()) {
            logger.debug("Forwarding to download URL: " + downloadURL);
        }
        // Absolute http or https URLs get a redirect forward (second argument true). Anything else
        // becomes a context-relative forward.
        if (downloadURL.startsWith("http://") || downloadURL.startsWith("https://")) {
            return new ActionForward(downloadURL, true);
        } else {
            return new ActionForward(downloadURL);
        }
    }
    
    /**
     * Reached when the handle is neither a success nor a failure. The report's session attribute
     * is removed through SessionData.unbind before the error page is shown.
     */
    protected ActionForward handleOtherError(ActionMapping mapping, HttpServletRequest req,
            SessionData data) {
        // some other error has occurred, e.g. task stopped, skipped, ....
        
        data.unbind(req.getSession());
        req.setAttribute("errorMessage", "Not available?");
        return mapping.findForward("error-page");
    }
    
    protected ActionForward handleFailure(ActionMapping mapping, HttpServletRequest req,
            SessionData data) {
        // Message and optional cause come from the handle's TaskFailure. The stackTrace attribute
        // is set only when a cause exists, so the error page sees it absent otherwise.
        Handle h = data.getHandle();
        TaskFailure tf = h.getTaskFailure();
        String errorMessage = tf.getMessage();
        Throwable cause = tf.getCause();
        if (cause != null) {
            req.setAttribute("stackTrace", StringUtils.getStackTrace(cause));
        }
        req.setAttribute("errorMessage", errorMessage);
        return mapping.findForward("error-page");
    }
    
    /**
     * Used only when the SessionData has no handle; the error is saved under a message key rather
     * than as literal text.
     */
    protected ActionForward handleInvalid(ActionMapping mapping, HttpServletRequest req) {
        saveGlobalError(req, "tvc.reportgenerator.error.handle.unavailable");
        return mapping.findForward("error-page");
    }
}
