/*
 * Lists the reports available for one object and forwards to a view page. execute reads the object
 * id from the request and asks the ReportFactory singleton for that object's reports. It sorts
 * them with a comparator built from the comma-separated sortBy parameter, then stores them as the
 * request attribute "reports". It also binds the object's category menu before forwarding.
 */
package com.lantato.tvc.core.gui.report.actions;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.actions.NewTxAction;
import com.lantato.tvc.core.db.aef.misc.CategoryMenuUtils;
import com.lantato.tvc.core.db.transaction.TxContext;
import com.lantato.tvc.core.gui.dialog.taglib.CategoryMenuTag;
import com.lantato.tvc.core.gui.report.Report;
import com.lantato.tvc.core.gui.report.ReportFactory;
import com.lantato.tvc.core.util.CompareUtils;
import com.lantato.tvc.core.util.RequestUtils;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * View a list of available reports for an object, given in the request scope while 
 * using the parameter key 'objectId'.
 * Available reports will be pulled from {@link ReportFactory}s.
 * 
 */
public class GetObjectReportsAction extends NewTxAction
{
	public GetObjectReportsAction()
	{
		super(false);
	}	
	
	public ActionForward execute(TxContext txc, ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		String objectId = RequestUtils.getObjectId(request);
		// A null, empty or whitespace-only id stops the request here, before any report lookup.
		if (StringUtils.isOnlyWhitespaceOrEmpty(objectId)) {
			throw new TVCException("No objectId provided within the request");
		}
		
		List<Report> reports = ReportFactory.getInstance().getReports(objectId);
		// Without a sortBy parameter the keys are "type" and then "name"; for example
		// "name,outputFormat" orders by name and breaks ties by output format.
		final String[] sortBy = StringUtils.split(RequestUtils.getParameter(request, "sortBy", "type,name"), ",");
		if (sortBy != null && sortBy.length > 0) {
			Comparator<Report> c = new Comparator<Report>() {
				public int compare(Report r1, Report r2) {
					// Keys are tried in the given order and the first non-zero result wins. An
					// unrecognised key leaves both values null, and those nulls are passed to
					// CompareUtils.compare as they are.
					for (String element : sortBy) {
						String v1 = null;
						String v2 = null;
						if ("type".equals(element)) {
							v1 = r1.getType();
							v2 = r2.getType();
						}
						else if ("name".equals(element)) {
							v1 = r1.getName();
							v2 = r2.getName();
						}
						else if ("outputFormat".equals(element)) {
							v1 = r1.getOutputFormat();
							v2 = r2.getOutputFormat();
						}
						int j = CompareUtils.compare(v1, v2);
						if (j != 0) {
							return j;
						}
					}
					return 0;
				}
			};
			// Sorts the list the factory returned in place rather than a copy.
			Collections.sort(reports, c);
		}
		request.setAttribute("reports", reports);		
		CategoryMenuTag.bindCategoryMenu(request, CategoryMenuUtils.getCategoryMenu(request, objectId));
		// Forwards to the "view" target, or to a target page if the request names one.
		return findForwardOrTargetPage(request, mapping, "view");
	}
}
