/*
 * Formats a report's creation time as ISO 8601, in either the user's time zone from the context
 * provider or UTC.
 */
package com.lantato.tvc.reportgenerator.util;

import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.reportgenerator.Report;

public abstract class DateUtilities
{
	public static String createdDateTime(Report r,boolean inUserTimeZone)
	{
		return DateUtils.formatISO8601DateTime(r.getCreateDate(),inUserTimeZone?r.getContextProvider().getTimeZone():DateUtils.utc());
	}
}
