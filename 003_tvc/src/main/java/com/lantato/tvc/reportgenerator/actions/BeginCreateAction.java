/*
 * Starts the creation of a report from an HTTP request. It checks the per-user job limit, resolves
 * the requested report definition, collects the source object ids and builds a Report, then stores
 * that Report in the session under its id. On success it either redirects to the "/rgLazy" action
 * with that id as the ticket, or, when openPopup is set, forwards to a "launcher" page with the
 * URL and window size as request attributes. Each failure branch forwards to the error page and,
 * unless a popup was requested, sets "close-window". The protected hooks let subclasses replace
 * single steps.
 */
package com.lantato.tvc.reportgenerator.actions;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.actions.NewTxAction;
import com.lantato.tvc.core.db.aef.env.Environment;
import com.lantato.tvc.core.db.aef.misc.TableRowIdParam;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.URLUtils;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.Application;
import com.lantato.tvc.reportgenerator.Report;
import com.lantato.tvc.reportgenerator.ReportDef;
import com.lantato.tvc.reportgenerator.cfg.RGConfig;
import com.lantato.tvc.reportgenerator.def.ReportDefFinder;
import com.lantato.tvc.struts.action.ActionError;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class BeginCreateAction extends NewTxAction {
	private static final Logger logger = Logger.getLogger(BeginCreateAction.class);

	public BeginCreateAction() {
		super(false);
	}

	/**
	 * Lets subclasses choose the transaction type; the public constructor passes false to
	 * NewTxAction instead.
	 */
	protected BeginCreateAction(TxType txType) {
		super(txType);
	}

	@Override
    public ActionForward execute(TxContext txc, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Read once because all three failure branches and the final response depend on it.
		final boolean openPopup = isOpenPopup(request);

		// check has already added the limit error, so only the forward is chosen here.
		if(!check(request)) {
	        if (!openPopup) {
	            request.setAttribute("close-window", Boolean.TRUE);
	        }
			return findErrorForward(request, mapping);
		}

		// A null report means getDefinition or validate has already saved an error message.
		final Report report = getReport(request);
		if(report==null) {
	        if (!openPopup)
	            request.setAttribute("close-window", Boolean.TRUE);
			return findErrorForward(request, mapping);
		}

		if(!Application.canLaunch(request, report)) {
	        if (!openPopup)
	            request.setAttribute("close-window", Boolean.TRUE);
			return findErrorForward(request, mapping);
		}

		// Bind...
		bind(request, report);

		// bind has run at this point, so the ticket (the report id) is the session key under which
		// the SessionData was stored for the follow-up request.
		final StringBuilder url = new StringBuilder(ActionUtils.getActionURL(request, "/rgLazy"));
		URLUtils.addParam(url, "targetForward", "outerframeset");
		URLUtils.addParam(url, "ticket", report.getId());

		if (openPopup) {
		    // The defaults are 500 by 400 when the parameters are absent.
		    final Integer windowWidth = RequestUtils.getParameterAsInteger(request, "width", new Integer(500));
		    final Integer windowHeight = RequestUtils.getParameterAsInteger(request, "height", new Integer(400));
		    request.setAttribute("url", url.toString());
		    request.setAttribute("windowWidth", windowWidth);
		    request.setAttribute("windowHeight", windowHeight);
	        // The id is "W" followed by the current millisecond count, so each launch gets a
	        // distinct window name.
	        request.setAttribute("windowId", "W"+System.currentTimeMillis());
	        return findForwardOrTargetPage(request, mapping, "launcher");
		}
		else {
		    // Without a popup the browser goes straight to the lazy-load URL.
		    return new ActionForward(url.toString(), true);
		}
	}

	protected boolean isOpenPopup(final HttpServletRequest req) {
	    return RequestUtils.getParameterAsBoolean(req, "openPopup", false);
    }

    /**
     * A maximum of zero or less turns the limit off. For example, with max=3 and three active
     * jobs, nr >= max holds, so an error carrying both numbers is added and false is returned.
     */
    protected boolean check(final HttpServletRequest request) {
		final int max = RGConfig.getInstance().getMaxConcurrentJobsPerUser();
		if(max>0) {
			final int nr = Util.countActive(request);
			if(logger.isDebugEnabled()) {
				logger.debug("Nr of reports: " + nr + " [max="+max+"]");
			}
			if(nr >= max) {
				addGlobalError(request, new ActionError("tvc.reportgenerator.limit.reached", Integer.toString(max), Integer.toString(nr)));
				return false;
			}
		}
		return true;
	}

	/**
	 * Row ids from the table parameter come first. The "objectId" values become source objects
	 * only when no rows were given. Otherwise the first of them becomes the parent, and
	 * "parentOID" is only a fallback. For example, rows A,B with objectId=P give sources [A,B] and
	 * parent P, while no rows with objectId=X give sources [X] and the parent from parentOID.
	 */
	protected Report getReport(final HttpServletRequest request) throws TVCException {
		final ReportDef def = getDefinition(request);
		if(def==null) {
			return null;
		}

		final List<String> objectIds = new ArrayList<String>();
		String parentOid = null;
		final TableRowIdParam trip = new TableRowIdParam(request);
		if(trip.getRowCount() > 0) {
			addAll(objectIds, trip.getObjectId());
		}
		if(getReadObjectIdParam(request)) {
			final String[] oids = request.getParameterValues("objectId");
			if(oids!=null && oids.length>0) {
				if(objectIds.isEmpty()) {
					addAll(objectIds, oids);
				}
				else {
					parentOid = oids[0];
				}
			}
		}
		if (parentOid == null) {
		    parentOid = request.getParameter("parentOID");
		}

		if(!validate(request, def, objectIds)) {
			return null;
		}

		// The report is created only after validation passes, with an environment built from the
		// request.
		final Report report = createReport(def, RequestUtils.newEnv(request));
		addSourceObjects(report, objectIds);
		if (parentOid != null) {
            report.getSettings().setSetting("parentOID", parentOid);
		}

		// Custom request parameters are applied after the source objects and the parent setting.
		Util.appendCustomParams(request, report);
		return report;
	}


	/**
	 * Passing validate=false skips all checks, and so do global definitions. A non-global
	 * definition needs at least one object id, and the definition must be accepted by
	 * ReportDefFinder for all of them.
	 */
	protected boolean validate(final HttpServletRequest request, final ReportDef def, final List<String> objectIds) throws TVCException {
		if(isValidate(request)) {
			if(def!=null && !def.isGlobal()) {
				if(objectIds.isEmpty()) {
					saveGlobalError(request, new ActionError("tvc.core.error.missingParameter", "objectId"));
					return false;
				}
				if(!ReportDefFinder.isValidFor(def, StringUtils.toStringArray(objectIds))) {
					saveGlobalError(request, new ActionError("tvc.reportgenerator.error.definition.not.valid", def.getDisplayName(request.getLocale())));
					return false;
				}
			}
		}
		return true;
	}

	protected Report createReport(final ReportDef def, final Environment env) throws TVCException {
		return def.createReportInstance(env);
	}

	/**
	 * The ids are added in list order, and an empty list adds nothing.
	 */
	protected void addSourceObjects(final Report report, final List<String> objectIds) throws TVCException {
		if(!objectIds.isEmpty()) {
			for (String string : objectIds) {
				report.addSourceObject(string);
			}
		}
	}

	/**
	 * Sending skipObjectIdParam=true makes getReport ignore the objectId parameters entirely,
	 * including as a parent.
	 */
	protected boolean getReadObjectIdParam(final HttpServletRequest request) {
		return !RequestUtils.getParameterAsBoolean(request, "skipObjectIdParam", false);
	}

	/**
	 * A null or empty array adds nothing, and null elements are dropped.
	 */
	private static void addAll(final Collection<String> dest, final String[] source) {
		if(source != null && source.length>0) {
			for (String element : source) {
				if(element!=null) {
					dest.add(element);
				}
			}
		}
	}

	protected boolean isValidate(final HttpServletRequest req) {
		return RequestUtils.getParameterAsBoolean(req, "validate", true);
	}

	/**
	 * A blank name saves a missingParameter error and an unknown name saves a not-found error.
	 * Both cases return null.
	 */
	protected ReportDef getDefinition(final HttpServletRequest request) throws TVCException {
		String reportDef = request.getParameter("reportDefinition");
		if(StringUtils.isOnlyWhitespaceOrEmpty(reportDef)) {
			saveGlobalError(request, new ActionError("tvc.core.error.missingParameter", "reportDefinition"));
			return null;
		}

		ReportDef def = getDefinition(request, reportDef);
		if(def==null) {
			saveGlobalError(request, new ActionError("tvc.reportgenerator.error.definition.not.found", reportDef));
		}

		return def;
	}

	/**
	 * The lookup-by-name hook that subclasses can override.
	 */
	protected ReportDef getDefinition(final HttpServletRequest request, final String reportDef) throws TVCException {
		return ReportDefFinder.getByName(reportDef);
	}

	/**
	 * The session attribute is keyed by the report id, so a second bind with the same id replaces
	 * the first. The id is also exposed as the request attribute "ticket".
	 */
	protected void bind(final HttpServletRequest request, final Report report) {
		final HttpSession session = request.getSession();
		final SessionData data = new SessionData();
		data.setReport(report);
		session.setAttribute(report.getId(), data);
		request.setAttribute("ticket", report.getId());
	}

}
