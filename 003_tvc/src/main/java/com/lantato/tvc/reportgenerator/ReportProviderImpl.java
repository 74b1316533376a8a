/*
 * Supplies the host's report menu with one entry per report definition available for the objects
 * in a request. getReports looks up the definitions and localizes them with the current
 * transaction context's locale. It wraps each in a nested report entry whose URL opens the
 * create-report action for that definition in a popup.
 */
package com.lantato.tvc.reportgenerator;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.gui.report.ReportProvider;
import com.lantato.tvc.core.util.ActionUtils;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.URLUtils;
import com.lantato.tvc.reportgenerator.def.ReportDefFinder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * A {@link ReportProvider} which provides reports defined by report definitions.
 */
public class ReportProviderImpl implements ReportProvider {

	private static final class ReportImpl extends com.lantato.tvc.core.gui.report.Report {
		
		private final String defName;
		
		private ReportImpl(ReportDef r, Locale locale) {
			// Display name, description and output format are resolved once, at construction, for
			// the given locale. Only the definition's database name is kept, for the URL.
			super(true,r.getDisplayName(locale),r.getDescription(locale),r.getDisplayedOutputFormat(locale));
			this.defName = r.getName();
		}
		
		@Override
		protected void buildURL(HttpServletRequest request, StringBuilder url) {	
			url.append(ActionUtils.getActionURL(request,"/beginCreateReport"));
			URLUtils.addParam(url,"reportDefinition",defName);
			URLUtils.addParam(url,"openPopup","true");
		}
		
	}
	
	@Override
	public List<com.lantato.tvc.core.gui.report.Report> getReports(ReportProvider.Input input)
		throws TVCException
	{
		if (input.hasObjectId()) {
			// A null result, like a request without object ids, makes getReports return null
			// rather than an empty list.
			ReportDef[] defs = ReportDefFinder.getAvailable(input.getObjectIds(),false);
			if (defs != null) {
				List<com.lantato.tvc.core.gui.report.Report> l = new ArrayList<com.lantato.tvc.core.gui.report.Report>();				
				Locale locale = TxManager.getLocalTxContext().getLocale();
				// The same localized type label is set on every entry built below.
				String type = MessageUtils.getMessage(
					locale,
					"tvc.reportgenerator.reportType",
					new Object[0]
						);
				for(ReportDef def : defs) {
					ReportImpl r = new ReportImpl(def,locale);
					r.setType(type);
					l.add(r);
				}
				return l;
			}
		}
		return null;
	}

}
