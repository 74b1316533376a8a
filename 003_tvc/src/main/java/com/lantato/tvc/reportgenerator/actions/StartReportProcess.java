/*
 * Starts a report process for the SessionData's report. If a pre-processor rejects the request,
 * the user goes to its pre-process page with the ticket appended, or the process starts at once
 * with appendRequestParameters set. Starting copies app-server and session details into the
 * report's transform properties and stores the new handle in SessionData. It then forwards to
 * "poll-status" for on-demand delivery, or to "show-info" with the output handler UI messages.
 * Creation errors become a global error on the error forward.
 */
package com.lantato.tvc.reportgenerator.actions;

import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.ReportSettings;
import com.lantato.tvc.reportgenerator.output.OutputHandler;
import com.lantato.tvc.reportgenerator.preprocess.PreProcessor;
import com.lantato.tvc.reportgenerator.util.beans.PollingData;
import com.lantato.tvc.struts.action.ActionError;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Run a new report process.
 * 
 * Forwards: poll-status: specified when on-demand is used show-info: specified when a file is
 * generated
 * 
 */
public class StartReportProcess extends ProcessAction {
    
    private static final Logger logger = Logger.getLogger(StartReportProcess.class);
    
    /**
     * Request attribute under which the show-info path stores the output handler messages.
     */
    public static final String UI_MSG_KEY = "tvc:reportgenerator:uimessages";
    private static final String APPSERVER_SCHEME = "appServer.scheme";
    private static final String APPSERVER_HOST = "appServer.host";
    private static final String APPSERVER_PORT = "appServer.port";
    private static final String APPSERVER_CONTEXTPATH = "appServer.contextPath";
    private static final String APPSERVER_URL = "appServer.URL";
    private static final String SESSION_ID = "session.id";
    
    public StartReportProcess() {
        // The no-argument form passes update=true to ProcessAction.
        super(true);
    }
    
    public StartReportProcess(boolean update) {
        super(update);
    }
    
    @Override
    protected ActionForward execute(SessionData data, ActionMapping mapping, ActionForm form,
            HttpServletRequest req, HttpServletResponse resp) throws Exception {
    
        PreProcessor pp = data.getReport().getPreProcessor();
        // validate runs only when a pre-processor exists. No pre-processor, or a successful
        // validate, starts the process without appending custom parameters.
        if (pp != null && !pp.validate(req, data.getReport())) {
            if (logger.isDebugEnabled()) {
                logger.debug("Pre processor returned false from validate()."
                    + "Forwarding to pre process page!");
            }
            // Custom preprocess page? (skip if not)
            return getPreProcessingForward(pp, data, mapping, req, resp);
        } else {
            return startProcess(data, mapping, req, false);
        }
    }
    
    /**
     * A non-blank pre-process page gets the ticket parameter so it can refer back to this
     * SessionData. Otherwise the process starts now with appendRequestParameters true.
     */
    protected ActionForward getPreProcessingForward(PreProcessor pp, SessionData data,
            ActionMapping mapping, HttpServletRequest req, HttpServletResponse resp) {
    
        String preProcessPage = pp.getPreProcessPage();
        if (!StringUtils.isOnlyWhitespaceOrEmpty(preProcessPage)) {
            StringBuilder url = new StringBuilder(preProcessPage);
            URLUtils.addParam(url, "ticket", Util.getTicket(req));
            return new ActionForward(url.toString());
        } else {
            return startProcess(data, mapping, req, true);
        }
    }
    
    protected ActionForward startProcess(SessionData data, ActionMapping mapping,
            HttpServletRequest req, boolean appendRequestParameters) {
    
        Report report = data.getReport();
        if (appendRequestParameters) {
            Util.appendCustomParams(req, report);
        }
        // Runs before createReport, so the transform properties are already set when the process
        // is created.
        appendURLInfo(req, report); // optional properties
        
        // Start new process. The handle is stored in the SessionData.
        try {
            // Any previous handle in the SessionData is replaced by the new one.
            data.setHandle(report.createReport());
        } catch (Exception e) {
            if (logger.isDebugEnabled())
                logger.debug("Unable to create report process", e);
            // The message key carries the exception message. The handle in SessionData is left as
            // it was, since setHandle never ran.
            ActionError ae = new ActionError(
                    "tvc.reportgenerator.processCreateError", e.getMessage());
            saveGlobalError(req, ae);
            return findErrorForward(req, mapping);
        }
        boolean onDemand = report.getSettings().isGeneratedOnDemand();
        // no outputhandler and onDemand is false? Hope for the best and force onDemand.
        boolean hasOutputHandler = Util.hasOutputHandler(report);
        // A report with neither an output handler nor on-demand delivery would have no delivery
        // route. Example: hasOutputHandler false and onDemand false give onDemand true, so the
        // user gets "poll-status".
        if (!hasOutputHandler && !onDemand) {
            logger.info("The report has no outputhandler and is not configured"
                    + " to be generaded on-demand. Forcing on-demand delivery");
            onDemand = true;
        }
        // Which forward to use? - onDemand=true->poll-status, onDemand=false->show-info
        if (onDemand) {
            if (hasOutputHandler) {
                // The attribute is absent, not false, when the report has no output handler.
                req.setAttribute("hasOutputHandler", Boolean.TRUE);
            }
            ReportSettings rs = report.getSettings();
            // Sub-report info and stack trace display both come from the report settings.
            PollingData.initialBind(req, data, rs.isShowSubReportInfoOnStatusPage(),
                rs.isShowStackTrace());
            return mapping.findForward("poll-status");
        } else {
            storeOutputHandlerMessages(req, getOutputHandlerUIMessages(report));
            return mapping.findForward("show-info");
        }
    }
    
    protected void appendURLInfo(HttpServletRequest request, Report r) {
    
        ReportSettings s = r.getSettings();
        s.setTransformProperty(APPSERVER_SCHEME, request.getScheme());
        s.setTransformProperty(APPSERVER_HOST, request.getServerName());
        s.setTransformProperty(APPSERVER_PORT, Integer.toString(request.getServerPort()));
        s.setTransformProperty(APPSERVER_CONTEXTPATH, request.getContextPath());
        s.setTransformProperty(APPSERVER_URL, RequestUtils.getContextURL(request));
        s.setTransformProperty(SESSION_ID, request.getSession().getId());
    }
    
    /**
     * A null list removes the attribute, so no earlier value is left on the request.
     */
    protected void storeOutputHandlerMessages(HttpServletRequest request, List<String> messages) {
    
        if (messages != null) // just to be safe
            request.setAttribute(UI_MSG_KEY, messages);
        else
            request.removeAttribute(UI_MSG_KEY);
    }
    
    /**
     * Collects the non-blank UI messages of enabled handlers in handler order. With no handlers it
     * returns an empty list, never null, so the show-info path always sets the attribute.
     */
    protected List<String> getOutputHandlerUIMessages(Report r) {
    
        List<String> messages = new ArrayList<String>();
        OutputHandler[] oh = r.getOutputHandlers();
        if (oh != null) {
            for (int i = 0; i < oh.length; i++) {
                if (oh[i].isEnabled()) /* just to be safe */{
                    String s = oh[i].getUIMessage();
                    if (!StringUtils.isOnlyWhitespaceOrEmpty(s)) {
                        messages.add(s);
                    }
                }
            }
        }
        return messages;
    }
}
