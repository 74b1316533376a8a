/*
 * Holds the Report and the Handle of its process for one report workflow, kept as an HTTP session
 * attribute that ProcessAction looks up by ticket. As a session binding listener it only logs, at
 * debug level, when it is added to or removed from a session.
 */
package com.lantato.tvc.reportgenerator.actions;

import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.concurrent.Handle;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * This object holds the report create/process data.
 * 
 */
public final class SessionData implements HttpSessionBindingListener {
    
    private static final Logger logger = Logger.getLogger(SessionData.class);
    
    /**
     * The report settings and transformations
     */
    private transient Report report;
    /**
     * Set by StartReportProcess.startProcess after createReport succeeds and null until then;
     * OnCompletionAction treats null as an invalid request. Both fields are transient, so they are
     * not written if the session is serialized.
     */
    private transient Handle handle;
    
    public SessionData() {
        
    }
    
    /**
     * Returns the report.
     * 
     * @return
     *         report
     */
    public Report getReport() {
        return report;
    }
    
    /**
     * Sets the report.
     * 
     * @param report
     *            the report.
     */
    public void setReport(Report report) {
        this.report = report;
    }
    
    public Handle getHandle() {
        return handle;
    }
    
    public void setHandle(Handle handle) {
        this.handle = handle;
    }
    
    /**
     * Removes the session attribute whose name is the report id. Does nothing when no report is
     * set.
     */
    public void unbind(HttpSession session) {
        if (report != null) {
            session.removeAttribute(report.getId());
        }
    }
    
    @Override
    public void valueBound(HttpSessionBindingEvent event) {
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("Report handle [%s] has been bound to the session.",
                event.getName()));
        }
    }
    
    @Override
    public void valueUnbound(HttpSessionBindingEvent event) {
        if (logger.isDebugEnabled()) {
            logger.debug(String.format("Report handle [%s] has been removed from the session.",
                event.getName()));
        }
    }
}
