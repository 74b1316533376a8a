/*
 * Ajax endpoints under the name "report" that let the browser end a report run identified by a
 * ticket, which is the session attribute key of its SessionData. Each call unbinds the data from
 * the session. cancel and release first cancel or release the run's handle when one exists, and
 * blank or unknown tickets are ignored.
 */
package com.lantato.tvc.reportgenerator.util;

import com.lantato.tvc.core.db.transaction.TxType;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.xml.ajax.AjaxEngine;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxMethod;
import com.lantato.tvc.core.xml.ajax.annotation.AjaxService;
import com.lantato.tvc.reportgenerator.actions.SessionData;
import com.lantato.tvc.reportgenerator.concurrent.Handle;

import javax.servlet.http.HttpSession;

@AjaxService("report")
public class AjaxServices
{
	@AjaxMethod(useContext=false)
	public void unbind(String ticket)
	{
		SessionData s=get(ticket);
		if(s!=null)
		{
			s.unbind(getSession());
		}
	}
	@AjaxMethod(useContext=true,txType=TxType.UPDATE)
	public void cancel(String ticket)
	{
		SessionData s=get(ticket);
		if(s!=null)
		{
			Handle h=s.getHandle();
			if(h!=null)h.cancel();
			s.unbind(getSession());
		}
	}
	@AjaxMethod(useContext=true,txType=TxType.UPDATE)
	public void release(String ticket) 
	{
		SessionData s=get(ticket);
		if(s!=null)
		{
			Handle h=s.getHandle();
			if(h!=null)h.release();
			s.unbind(getSession());
		}
	}
	private HttpSession getSession()
	{
		return AjaxEngine.getAjaxContext().getRequest().getSession();
	}
	/**
	 * Returns null for a blank ticket, or when the session attribute is missing or is not
	 * SessionData, so the caller does nothing.
	 */
	private SessionData get(String ticket)
	{
		if(!StringUtils.isOnlyWhitespaceOrEmpty(ticket))
		{
			Object o=getSession().getAttribute(ticket);
			if(o instanceof SessionData)
			{
				return (SessionData)o;
			}
		}
		return null;
	}
}
