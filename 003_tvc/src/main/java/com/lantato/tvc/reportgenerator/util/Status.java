/*
 * States of a report run, with localized labels and a mapping from a job handle's flags.
 */
package com.lantato.tvc.reportgenerator.util;

import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.reportgenerator.concurrent.Handle;

import java.util.Locale;

public enum Status
{
	INACTIVE,
	PENDING,
	RUNNING,
	COMPLETE,
	CANCELLED,
	FAILURE; 
	
	/**
	 * The key uses the ordinal: RUNNING, for example, gives tvc.reportgenerator.status.2.
	 * Reordering the constants therefore changes the label each one shows.
	 */
	public String getLabel(Locale locale)
	{
		String key=String.format("tvc.reportgenerator.status.%d",this.ordinal());
		return MessageUtils.getMessage(locale,key);
	}
	
	// Translates the state of a Handle to a Status.
	public static Status getStatusForHandle(Handle h)
	{
		// Flags are checked in priority order, so a handle that is both failed and complete
		// reports FAILURE. If no flag is set, the result is INACTIVE.
		if(h.isFailure())
		{
			return Status.FAILURE;
		}
		else if(h.isCanceled())
		{
			return Status.CANCELLED;
		}
		else if(h.isComplete())
		{
			return Status.COMPLETE;
		}
		else if(h.isRunning())
		{
			return Status.RUNNING;
		}
		else if(h.isPending())
		{
			return Status.PENDING;
		}
		else if(h.isInactive())
		{
			return Status.INACTIVE;
		}
		else
		{
			return Status.INACTIVE;
		}
	}
}
