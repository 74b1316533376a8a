/*
 * A date Value whose text comes from a DateFormat and whose number is the epoch milliseconds. The
 * flag chosen at construction decides whether it reports itself as DATE or as FORMATTEDDATE.
 * getText also expands a week-based-year placeholder, using the format's own calendar to work out
 * the year.
 */
package com.lantato.tvc.core.chart;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateFormatValue extends Value
{
	private final Date date;
	private final DateFormat format;
	
	private ValueType type;
	
	public DateFormatValue(Date date, DateFormat format)
	{
		// Defaults to the DATE type.
		this(date, format, false);
	}
	
	public DateFormatValue(Date date, DateFormat format, boolean compareByFormat)
	{
		this.date = date;
		this.format = format;	
		
		if (compareByFormat)
			type = ValueType.FORMATTEDDATE;
		else
			type = ValueType.DATE;
	}

	public Date getDate()
	{
		return date;
	}

	public String getText()
	{
		String text = format.format(date);
		
		// Replace a "YOW2" / "YOW4" placeholder with the week based year (two or four digits)
		int i, j;
		i = text.indexOf("YOW2");
		j = text.indexOf("YOW4");
		
		if ((i != -1) || (j != -1))
		{
			// The format's own calendar is reused, so the week numbering follows the same calendar
			// settings the format itself uses.
			Calendar calendar = format.getCalendar();
			calendar.setTime(date);
			
			int year = getYearWeekBased(calendar);
			// When both placeholders are present, only YOW2 is replaced, and only at its first
			// occurrence; 4 + pos skips the four placeholder characters.
			if (i != -1)
				year %= 100;
			
			int pos = (i != -1)? i : j; 
			text = new StringBuilder(text.length())
						.append(text.substring(0, pos))
						.append(year)
						.append(text.substring(4 + pos))
					.toString();
		}
		
		return text;
	}
	
	/**
	 * Corrects the calendar year when the week belongs to a neighbouring year: 30 December in week
	 * 1 gives year + 1, and 2 January in week 52 or 53 gives year - 1.
	 */
	private static int getYearWeekBased(Calendar cal)
	{
		int year = cal.get(Calendar.YEAR);
		int week = cal.get(Calendar.WEEK_OF_YEAR);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		
		if ((week == 1) && (day > 20))
			return year + 1;
		else if ((week > 51) && (day < 10))
			return year - 1;
		
		return year;
	}
	
	public double getNumber()
	{
		return date.getTime();
	}

	public ValueType getValueType()
	{
		return type;
	}
}
