/*
 * Groups date values into periods. getGroup truncates the date to the start of its period and
 * wraps it in a DateFormatValue that prints the period, while QuarterMapper does the same for
 * quarters using a label built by hand. The static factories pair each period with its pattern and
 * truncation field, building a new SimpleDateFormat for each mapper.
 */
package com.lantato.tvc.core.chart.mapper;

import com.lantato.tvc.commons.lang.time.DateUtils;
import com.lantato.tvc.core.chart.DateFormatValue;
import com.lantato.tvc.core.chart.Value;
import com.lantato.tvc.core.chart.ValueMapper;
import com.lantato.tvc.core.chart.ValueType;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateMapper
	implements ValueMapper
{
	private Locale locale;
	private DateFormat format;
	private int truncate;
	
	/**
	 * truncate is a Calendar field constant; WEEK_OF_YEAR is handled specially, and any other
	 * field is passed straight to DateUtils.truncate.
	 */
	public DateMapper(Locale locale, DateFormat format, int truncate)
	{
		if (locale == null)
			throw new NullPointerException();
		
		if (format == null)
			throw new NullPointerException();
		
		this.locale = locale;
		this.format = format;
		this.truncate = truncate;
	}
	
	public final Value getGroup(Value value)
	{
		// Null input, or a value without a date such as a TextValue, maps to null rather than to a
		// group.
		if (value == null)
			return null;
		
		Date date = value.getDate();
		if (date == null)
			return null;
		
		// Week grouping: move to the first day of the week, then truncate to the day
		if (truncate == Calendar.WEEK_OF_YEAR)
		{
			Calendar calendar = new GregorianCalendar(locale);
			calendar.setTime(date);
			// Moves the day within the same week to the locale's first weekday; with a
			// Monday-first locale, for example, a Thursday becomes that week's Monday.
			calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
			
			date = DateUtils.truncate(calendar.getTime(), Calendar.DATE);
		}
		else
			date = DateUtils.truncate(date, truncate);
		
		// Built with the two-argument constructor, so the group reports ValueType.DATE.
		return new DateFormatValue(date, format);
	}
	
	public static ValueMapper getYear(Locale locale)
	{
		return new DateMapper(locale, new SimpleDateFormat("yyyy", locale), Calendar.YEAR);
	}
	
	public static ValueMapper getYearAndMonth(Locale locale)
	{
		return new DateMapper(locale, new SimpleDateFormat("yyyy, MMMM", locale), Calendar.MONTH);
	}
	
	public static ValueMapper getMonth(Locale locale)
	{
		return new DateMapper(locale, new SimpleDateFormat("MMMM", locale), Calendar.MONTH);
	}
	
	public static ValueMapper getWeek(Locale locale)
	{
		// A literal w followed by the two-digit week number, so week 7 prints as "w 07".
		return new DateMapper(locale, new SimpleDateFormat("'w' ww", locale), Calendar.WEEK_OF_YEAR);
	}
	
	public static ValueMapper getYearAndWeek(Locale locale)
	{
		return new DateMapper(locale, new SimpleDateFormat("yyyy, 'w' ww", locale), Calendar.WEEK_OF_YEAR);
	}
	
	public static ValueMapper getQuarter(Locale locale)
	{
		return new QuarterMapper(locale, false);
	}
	
	public static ValueMapper getYearAndQuarter(Locale locale)
	{
		return new QuarterMapper(locale, true);
	}
	
	/**
	 * Quarter grouping: the date becomes the first day of its quarter, and the text reads "Q n" or
	 * "year, Q n".
	 */
	private static class QuarterMapper implements ValueMapper
	{
		private Locale locale;
		private boolean showYear;
		
		private QuarterMapper(Locale locale, boolean showYear)
		{
			this.locale = locale;
			this.showYear = showYear;
		}

		public Value getGroup(Value value)
		{
			if (value == null)
				return null;
			
			Date date = value.getDate();
			if (date == null)
				return null;
			
			Calendar calendar = new GregorianCalendar(locale);
			calendar.setTime(date);
			
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH);
			
			// Rounds the zero-based month down to the quarter's first month: August is month 7,
			// delta is 1, so month becomes 6 (July) and the quarter is 6 / 3 + 1 = 3.
			int delta = month % 3;
			if (delta > 0)
				month -= delta;
			
			// clear() resets every field before year and month are set, so the result is midnight
			// on the first day of that month.
			calendar.clear();
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, month);
				
			// A year of -1 tells QuarterValue to leave the year out of its text.
			return new QuarterValue(calendar.getTime(), (showYear? year : -1), (month / 3) + 1);
		}
		
		private static class QuarterValue extends Value
		{
			private int year, quarter;
			private Date date;
			
			private QuarterValue(Date date, int year, int quarter)
			{
				this.date = date;
				this.year = year;
				this.quarter = quarter;
			}
			
			public Date getDate()
			{
				return date;
			}
	
			public String getText()
			{
				if (year >= 0)
					return (year + ", Q " + quarter);
				else
					return ("Q " + quarter);
			}
			
			public double getNumber()
			{
				// Epoch milliseconds of the quarter's first day, so quarters sort in time order.
				return date.getTime();
			}
	
			public ValueType getValueType()
			{
				return ValueType.DATE;
			}	
		}
	}
}
