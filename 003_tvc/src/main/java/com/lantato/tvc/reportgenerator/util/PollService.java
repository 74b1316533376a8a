/*
 * Asynchronous Ajax endpoint "rgPoller" that the status page polls for a report run's progress.
 * The ticket names the session attribute holding the run's SessionData. The reply is a PollingData
 * snapshot, shaped by the report's settings for sub-report info and stack traces.
 */
package com.lantato.tvc.reportgenerator.util;

import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.xml.ajax.AjaxEngine;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxMethod;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxService;
import com.lantato.tvc.log4j.Logger;
import com.lantato.tvc.reportgenerator.ReportSettings;
import com.lantato.tvc.reportgenerator.actions.SessionData;
import com.lantato.tvc.reportgenerator.util.beans.PollingData;

@AjaxService("rgPoller")
public class PollService
{
	private static final Logger logger=Logger.getLogger(PollService.class);
	
    @AjaxMethod(txType=TxType.READ,async=true,useContext=true)
    public PollingData pollStatus(String ticket)
	{
        // A null ticket or missing session data is logged as a warning and yields a null reply.
        if(ticket==null)
        {
            logger.warn("Ticket parameter is null!");
            return null;
        }
        
		SessionData data=(SessionData)AjaxEngine.getAjaxContext().getSession().getAttribute(ticket);
		
		if(data==null)
		{
		    logger.warn("No data found in session.");
		    return null;
		}

		ReportSettings rs=data.getReport().getSettings();
		return PollingData.create(data,rs.isShowSubReportInfoOnStatusPage(),rs.isShowStackTrace());
	}
}
