/*
 * Begins processing of the session's report. If the report has a preprocessor, that preprocessor
 * is initialised with the request and report and the user is sent to its preprocessing step.
 * Otherwise processing starts immediately.
 */
package com.lantato.tvc.reportgenerator.actions;

import com.lantato.tvc.reportgenerator.preprocess.PreProcessor;
import com.lantato.tvc.struts.action.ActionForm;
import com.lantato.tvc.struts.action.ActionForward;
import com.lantato.tvc.struts.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InitReportDef extends StartReportProcess {

	public InitReportDef() {
		super(true);
	}

	@Override
	protected ActionForward execute(final SessionData data, final ActionMapping mapping, final ActionForm form, final HttpServletRequest req, final HttpServletResponse resp) throws Exception {
		// Preprocessing?
		final PreProcessor pp = data.getReport().getPreProcessor();
		if(pp!=null) {
			pp.init(req, data.getReport());
	        return getPreProcessingForward(pp, data, mapping, req, resp);
	    }
	    else {
	        return startProcess(data,mapping,req,true);
	    }
	}
}
