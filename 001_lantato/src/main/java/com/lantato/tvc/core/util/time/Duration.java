/*
 * Holds a span of years, months and days, and turns the span between two dates into localized
 * text. The static getDurationString converts both dates to SimpleDate, using now when no end is
 * given. It lets SimpleDate compute the span from the earlier date to the later one, then builds
 * the text from message keys looked up for the transaction's current locale.
 */
package com.lantato.tvc.core.util.time;

import com.lantato.tvc.core.db.transaction.TxManager;
import com.lantato.tvc.core.util.MessageUtils;

import java.util.Date;
import java.util.Locale;

public class Duration {


	/**
	 * No range checks are made here or in the setters, so any values given are stored as they are.
	 */
	private int days, months, years;
	
	
	/**
	 * Consider using {@link SimpleDate#getDurationTo(SimpleDate, Locale)} instead
	 *
	 * @param years
	 * @param months
	 * @param days
	 */
	public Duration(final int years, final int months, final int days) {
		
		this.years = years;
		this.months = months;
		this.days = days;
	}
	
	public void setDays(final int days) {
		
		this.days = days;
	}
	public void setMonths(final int months) {
		
		this.months = months;
	}
	public void setYears(final int years) {
		
		this.years = years;
	}
	
	public int getDays() {
		
		return days;
	}
	public int getMonths() {
		
		return months;
	}
	public int getYears() {
		
		return years;
	}
	
	@Override
	public String toString() {
		
		return "{years=" + years + ", months=" + months + ", days=" + days + "}";
	}
	
	
	/**
	 * End date is set to current date
	 * @see #getDurationString(Date, Date)
	 *
	 * @param start
	 * @return the localized duration text
	 */
	public static String getDurationString(final Date start) {
		
		return getDurationString(start, null);
	}
	public static String getDurationString(final Date start,
	                                       final Date end) {


		// This locale is used only for the message lookups; getDuration below passes a null
		// locale, so its calendars use the JVM default.
		final Locale locale = TxManager.getCurrentLocale();


		final SimpleDate sd1;
		if (end==null) {
			sd1 = new SimpleDate();
		} else {
			sd1 = new SimpleDate(end);
		}
		final SimpleDate sd0 = new SimpleDate(start);

		final Duration duration = sd0.getDuration(sd1);

		final int y = duration.getYears(),
		          m = duration.getMonths(),
		          d = duration.getDays();

		// True when the end lies before the start, because SimpleDate.compareTo subtracts fields;
		// a start of tomorrow with no end gives future and, with a one-day span, the 'tomorrow'
		// text.
		final boolean future = sd1.compareTo(sd0) < 0;

		// Only spans of no years and no months get the special words, and only for 0 or 1 day; 2
		// days or more fall through to the numeric text.
		if (y == 0 && m == 0) {
			if (d == 0) {
				return MessageUtils.getMessage(locale, "tvc.core.util.time.today");
			} else if (d == 1) {
				if (future) {
					return MessageUtils.getMessage(locale, "tvc.core.util.time.tomorrow");
				} else {
					return MessageUtils.getMessage(locale, "tvc.core.util.time.yesterday");
				}
			}
		}


		final StringBuilder text = new StringBuilder();

		if (y > 0) {

			final String val;
			if (y > 1) val = MessageUtils.getMessage(locale, "tvc.core.util.time.years");
			else val = MessageUtils.getMessage(locale, "tvc.core.util.time.year");

			text.append(String.format("%s %s", y, val));
		}

		
		if (m > 0) {

			if (y > 0) {

				// With all three parts the separators give, for unit texts like 'year' and
				// 'months', '1 year, 2 months & 3 days', and without days '1 year & 2 months'.
				if (d > 0) text.append(", ");
				else text.append(" & ");
			}

			final String val;
			if (m > 1) val = MessageUtils.getMessage(locale, "tvc.core.util.time.months");
			else val = MessageUtils.getMessage(locale, "tvc.core.util.time.month");

			text.append(String.format("%s %s", m, val));
		}

		
		if (d > 0) {

			if (y > 0 || m > 0) {

				text.append(" & ");
			}


			final String val;
			if (d > 1) val = MessageUtils.getMessage(locale, "tvc.core.util.time.days");
			else val = MessageUtils.getMessage(locale, "tvc.core.util.time.day");

			text.append(String.format("%s %s", d, val));
		}

		// The joined text is passed as the argument of the 'future' or 'past' message, chosen by
		// the direction found above.
		return MessageUtils.getMessage(locale,
		                               future ? "tvc.core.util.time.future" : "tvc.core.util.time.past",
		                               text.toString());

	}
	
}
