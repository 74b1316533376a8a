/*
 * Builds a table bean report for BeginCreateAction from the "reportDefinition" request parameter.
 * If the named definition's instance is not a TableBeanReport, a new one is initialized from the
 * same environment and definition. The table bean is taken from the session, first under the name
 * in "object" or "originObject", else through the "timeStamp" parameter and the session's
 * "tableBean" or "indentedTableBean" attribute. A request object id becomes a source object. A
 * missing parameter or unknown definition saves a global error and returns null.
 */
package com.lantato.tvc.reportgenerator.actions;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.table.MX1TableBeanUtils;
import com.lantato.tvc.core.table.TableBean;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.ReportDef;
import com.lantato.tvc.reportgenerator.def.ReportDefFinder;
import com.lantato.tvc.reportgenerator.impl.TableBeanReport;
import com.lantato.tvc.struts.action.ActionError;

import javax.servlet.http.HttpServletRequest;

/**
 * @deprecated Refactor/rewrite
 */
@Deprecated
public class TableBeanReportAction extends BeginCreateAction {
    
    private static final Logger logger = Logger.getLogger(TableBeanReportAction.class);
    
    @Override
    protected Report getReport(HttpServletRequest request) throws TVCException {
    
        String reportDef = request.getParameter("reportDefinition");
        if (StringUtils.isOnlyWhitespaceOrEmpty(reportDef)) {
            saveGlobalError(request, new ActionError(
                    "tvc.core.error.missingParameter", "reportDefinition"));
            return null;
        } else {
            ReportDef def = ReportDefFinder.getByName(reportDef);
            if (def == null) {
                saveGlobalError(request, new ActionError(
                        "tvc.reportgenerator.error.definition.not.found", reportDef));
                return null;
            }
            Environment env = RequestUtils.newEnv(request);
            // An instance that is not a TableBeanReport is discarded, and the fallback is built
            // from the same env and def.
            Report r = def.createReportInstance(env);
            TableBeanReport tbr = null;
            if (r instanceof TableBeanReport) {
                tbr = (TableBeanReport) r;
            } else {
                tbr = new TableBeanReport();
                tbr.init(env, def);
            }
            
            // find table bean
            tbr.setTableBean(getTableBean(request));
            
            String objectId = RequestUtils.getObjectId(request);
            if (objectId != null) {
                tbr.addSourceObject(objectId);
            }
            
            return tbr;
        }
    }
    
    @Override
    protected boolean isOpenPopup(HttpServletRequest req) {
        // A popup is opened when the "openPopup" parameter is absent.
        return RequestUtils.getParameterAsBoolean(req, "openPopup", true);
    }
    
    /**
     * The session bean named by request parameters is tried first; the timestamp-based lookup is
     * used only when that yields null.
     */
    protected TableBean<?> getTableBean(HttpServletRequest request) throws TVCException {
    
        TableBean<?> t = getTVCTableBean(request);
        if (t == null) // try MX tableBean
        {
            t = getMXTableBean(request);
        }
        if (t == null)
            logger.error("NO TableBean available!?!?!");
        return t;
    }
    
    protected TableBean<?> getTVCTableBean(HttpServletRequest request) throws TVCException {
    
        // "object" takes precedence, and "originObject" is read only when "object" is absent, not
        // when it is empty. A session attribute of another type yields null, which leads to the
        // fallback lookup.
        String object = request.getParameter("object");
        if (object == null) {
            object = request.getParameter("originObject");
        }
        if (object != null) {
            Object o = request.getSession().getAttribute(object);
            if (o instanceof TableBean) {
                return (TableBean<?>) o;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
    
    @SuppressWarnings("deprecation")
    protected TableBean<?> getMXTableBean(HttpServletRequest request) throws TVCException {
    
        // Without a "timeStamp" parameter or a session "tableBean" attribute this returns null.
        String timeStamp = request.getParameter("timeStamp");
        if (timeStamp == null) {
            return null;
        }
        Object tableBean = request.getSession().getAttribute("tableBean");
        if (tableBean == null) {
            return null;
        }
        String rootOid = request.getParameter("objectId");
        // Any non-blank "isIndentedView" value switches to the session's "indentedTableBean",
        // including the text "false".
        if (!StringUtils.isOnlyWhitespaceOrEmpty(request.getParameter("isIndentedView"))) {
            tableBean = request.getSession().getAttribute("indentedTableBean");
        }
        return MX1TableBeanUtils.createTableBean(tableBean, timeStamp, rootOid);
    }
}
