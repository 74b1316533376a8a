/*
 * Builds the report selector dialog. It finds an object id from table row ids or the objectId
 * parameter, then loads either the global report definitions or those available for that object.
 * The definitions are sorted by the request locale and placed on the request together with the
 * object ids and the object's category menu. The constructor fixes the default of the "global"
 * request parameter for subclasses.
 */
package com.lantato.tvc.reportgenerator.actions;

import com.lantato.tvc.core.actions.NewTxAction;
import com.lantato.tvc.core.db.aef.misc.CategoryMenuUtils;
import com.lantato.tvc.core.db.aef.misc.TableRowIdParam;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.gui.dialog.taglib.CategoryMenuTag;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.ReportDef;
import com.lantato.tvc.reportgenerator.def.ReportDefFinder;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Shows a selector dialog with available reports.
 * 
 * Request parameters: global=[boolean] -- force global report definitions
 * 
 */
public class ShowReportsAction extends NewTxAction {
    
    public static final String DEFINITIONS_KEY = "definitions";
    
    private static final Logger logger = Logger.getLogger(ShowReportsAction.class);
    
    /**
     * Default for the "global" request parameter; the parameter, when present, overrides it.
     */
    private final boolean global;
    
    public ShowReportsAction() {
        this(false);
    }
    
    public ShowReportsAction(boolean global) {
        super(TxType.READ);
        this.global = global;
    }
    
    @Override
    public ActionForward execute(TxContext txc, ActionMapping mapping, ActionForm form,
            HttpServletRequest req, HttpServletResponse resp) throws Exception {
    
        String objectId = getObjectId(req);
        ReportDef[] defs;
        // Global definitions are used when requested or when no usable object id was found (null,
        // empty or whitespace only).
        if (RequestUtils.getParameterAsBoolean(req, "global", global)
                || StringUtils.isOnlyWhitespaceOrEmpty(objectId)) {
            defs = Util.sort(req.getLocale(), ReportDefFinder.getGlobalReports());
        } else {
            defs = Util.sort(req.getLocale(), ReportDefFinder.getAvailable(objectId));
        }
        
        if (logger.isDebugEnabled()) {
            // defs is treated as possibly null here, counting as zero reports.
            int count = (defs != null ? defs.length : 0);
            logger.debug("Found " + count + " report" + (count > 1 ? "s" : "")
                + " [objectId=" + objectId + "]");
        }
        // Request attributes are set only for ids that are present; a whitespace-only id still
        // counts as present.
        if (objectId != null) {
            req.setAttribute("objectId", objectId);
        }
        String parentObjectId = RequestUtils.getParameter(req, "parentOID");
        if (parentObjectId != null) {
            req.setAttribute("parentObjectId", parentObjectId);
        }
        req.setAttribute(DEFINITIONS_KEY, defs);
        // The category menu is bound only for a non-null id, so a whitespace-only id still reaches
        // this call.
        if (objectId != null) {
            CategoryMenuTag.bindCategoryMenu(req, CategoryMenuUtils.getCategoryMenu(req, objectId));
        }
        return findForwardOrTargetPage(req, mapping, "dialog");
    }
    
    /**
     * The first non-null object id among the table rows wins, then the first objectId parameter,
     * else null. Example: rows [null, "1.2.3"] return "1.2.3" without looking at the objectId
     * parameter.
     */
    protected String getObjectId(HttpServletRequest req) {
    
        TableRowIdParam trip = new TableRowIdParam(req);
        int count = trip.getRowCount();
        for (int i = 0; i < count; i++) {
            String s = trip.getObjectIdAt(i);
            if (s != null) {
                return s;
            }
        }
        String[] oids = req.getParameterValues("objectId");
        if (oids != null && oids.length > 0) {
            return oids[0];
        }
        return null;
    }
}
