package com.lantato.tvc.core.util.time;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/** SimpleDate is a 'slim' replacement
 *  for {@link java.util.Date}, holding only year, month and date.
 */
public final class SimpleDate implements Comparable<SimpleDate> {


	/**
	 * Month is zero based (0-11), as in Calendar; date is the day of the month.
	 */
	private int year, month, date;



	/** Creates a SimpleDate for the current date
	 */
	public SimpleDate() {

		this(new Date());
	}
	/** Creates a SimpleDate with the specified year,month and date
	 *
	 * @param year four-digit year
	 * @param month month number (0-11)
	 * @param date month day
	 */
	public SimpleDate(final int year,
	                  final int month,
	                  final int date) {

		this.year = year;
		this.month = month;
		this.date = date;
	}
	/** Creates a SimpleDate based on another SimpleDate instance
	 *
	 * @param date
	 */
	public SimpleDate(final SimpleDate date) {

		this.year = date.year;
		this.month = date.month;
		this.date = date.date;
	}
	/** Creates a SimpleDate for the specified time stamp
	 *
	 *
	 * @param time milliseconds since the epoch
	 */
	public SimpleDate(final long time) {

		this(new Date(time));
	}
	/** Creates a SimpleDate for the specified date,
	 *  extracting YMD information from it
	 *
	 *
	 * @param date the java.util.Date to be converted
	 */
	public SimpleDate(final Date date) {

		final Calendar c = new GregorianCalendar();
		c.setTime(date);

		set(c);
	}
	/** Creates a SimpleDate for the specified calendar,
	 *	extracting YMD information directly from it.
	 *
	 * @param calendar a non-null instance to be used
	 */
	public SimpleDate(final Calendar calendar) {

		set(calendar);
	}
	private void set(final Calendar calendar) {

		this.year = calendar.get(Calendar.YEAR);
		this.month = calendar.get(Calendar.MONTH);
		this.date = calendar.get(Calendar.DATE);

	}


	public int getDate() {

		return date;
	}
	public int getMonth() {

		return month;
	}
	public int getYear() {

		return year;
	}


	/**
	 * Setting fields through a lenient Calendar and reading them back rolls out-of-range values
	 * over, e.g. month 12 becomes month 0 of the next year.
	 */
	public void normalize() {
		
		normalize(null);
	}
	public void normalize(final Locale locale) {

		set(toCalendar(locale));
	}

	public void add(final Duration d) {

		add(d, null);
	}
	public void add(final Duration d,
	                final Locale l) {

		final Calendar c = toCalendar(l);

		/* 	The target day for additions may actually not
		 * 	be available, this condition is treated with
		 * 	adding year/months and handling the "overflow"
		 * 	of the day later.
		 */
		final int originalDay = c.get(Calendar.DATE);

		c.add(Calendar.YEAR, d.getYears());
		c.add(Calendar.MONTH, d.getMonths());

		final int monthDay = c.get(Calendar.DATE);
		// When the target month is shorter, Calendar clamps the day, e.g. Jan 31 plus one month
		// gives Feb 28 (or 29), so monthDay becomes smaller than originalDay.
		if (monthDay < originalDay) {

			final int actualMax = c.getActualMaximum(Calendar.DATE);
			// Moves the day back toward the original day where the month allows it, capped at the
			// month's last day, before the days of the duration are added.
			if (actualMax > monthDay) c.add(Calendar.DATE, Math.min(actualMax, originalDay) - monthDay);
		}

		c.add(Calendar.DATE, d.getDays());


		set(c);
	}
	


	public Calendar toCalendar(Locale locale) {
		
		if (locale == null) {
			locale = Locale.getDefault();
		}
		
		final Calendar c = new GregorianCalendar(locale);
		// clear() drops the time of day and other fields, so two dates with the same year, month
		// and day give the same Date.
		c.clear();
		c.set(Calendar.YEAR, year);
		c.set(Calendar.MONTH, month);

		/* 	Year and month are set before the date field. */
		c.set(Calendar.DATE, date);
		
		return c;
	}
	public Calendar toCalendar() {
		
		return toCalendar(null);
	}
	public Date toDate(final Locale locale) {

		return toCalendar(locale).getTime();
	}
	public Date toDate() {

		return toDate(null);
	}


	/** Compares to another SimpleDate instance.
	 * 	The result is the year difference, or if equal the
	 *  month difference, or if equal the date difference.
	 */
	@Override
	public int compareTo(final SimpleDate other) {

		// Differences are not clamped to -1..1; callers must only test the sign.
		int ret = year - other.year;
		if (ret == 0) {

			ret = month - other.month;
			if (ret == 0) {

				ret = this.date - other.date;
			}
		}

		return ret;
	}

	@Override
	public boolean equals(final Object o) {

		if (this == o) {
			return true;
		}

		if (o instanceof SimpleDate) {

			final SimpleDate dt = (SimpleDate)o;

			return year == dt.year &&
			       month == dt.month &&
			       date == dt.date;
		}

		return false;
	}

	@Override
	public int hashCode() {

		// Month is shifted by 16 and date by 24 bits, so neither overlaps a year below 65536.
		return year + (month << 16) + (date << 24);
	}

	@Override
	public String toString() {

		/* Formats as yyyy-MM-dd */
		final StringBuffer ret = new StringBuffer();
		ret.append(year);
		ret.append("-");
		// Month is stored zero based, so month 8 prints as "09" and month 9 prints as "10" with no
		// padding.
		if (month < 9) {
			ret.append("0");
		}
		ret.append(month + 1);
		ret.append("-");
		if (date < 10) {
			ret.append("0");
		}
		ret.append(date);

		return ret.toString();
	}
	
	
	/**
	 * Get {@link Duration} up to the 
	 * specified <code>other</code>, using the default {@link Locale}.
	 * <p>
	 * If you require control
	 * of locale consider using {@link #getDurationTo(SimpleDate, Locale)}
	 * <p>
	 * @param other {@link SimpleDate}
	 * @return {@link Duration}
	 * 
	 * @see #getDurationTo(SimpleDate, Locale)
	 */
	public Duration getDuration(final SimpleDate other) {
		
		return getDurationTo(other, null);
	}
	/**
	 * Get {@link Duration} between this date and the
	 * specified <code>other</code>, regardless of which one is earlier.
	 * 
	 * @param other
	 * @param loc locale of the calendars used, or null for the default
	 * @return the duration
	 */
	public Duration getDurationTo(final SimpleDate other,
	                              final Locale loc) {

		SimpleDate sd0 = this,
		           sd1 = other;

		// Swaps the dates so the earlier one is always passed first, which makes the result the
		// same whichever date is earlier.
		if (compareTo(other)>0) {

			sd0 = other;
			sd1 = this;
		}

		/* The smaller date (sd0) is 'FROM' and the greater is 'TO'. */
		return getDurationImpl(sd0, sd1, loc);

	}
	private static Duration getDurationImpl(final SimpleDate f,
	                                        final SimpleDate t,
	                                        final Locale loc) {

		final Calendar c0 = f.toCalendar(loc),
		               c1 = t.toCalendar(loc);

		final int y0 = c0.get(Calendar.YEAR),
		          m0 = c0.get(Calendar.MONTH),
		          d0 = c0.get(Calendar.DATE),
		          y1 = c1.get(Calendar.YEAR),
		          m1 = c1.get(Calendar.MONTH),
		          d1 = c1.get(Calendar.DATE);

		int y = 0,
		    m = 0,
		    d = 0;

		/*
		 *  Start with the plain field differences, then borrow
		 *  from the larger units where a smaller one is negative,
		 *  moving c0 forward by the whole years and months found.
		 */
		y = y1-y0;
		m = m1-m0;
		d = d1-d0;

		if (y > 0) {

			// A negative month difference means the last year is not complete, e.g. 2020-11 to
			// 2022-02 gives 1 year and not 2.
			if (m < 0)      y--;
			else if (m == 0
			      && d < 0) {

				y--;
				// Same month with an earlier day: the year is not complete, so the year is taken
				// back as 12 months, which the month step below reduces again.
				m = c0.getActualMaximum(Calendar.MONTH) + 1;
			}

			if (y > 0) c0.add(Calendar.YEAR, y);
		}

		if (m != 0) {

			// Borrows a year, e.g. from November to February gives m = 12 - 10 + 1... that is, 12
			// + (1 - 10) = 3 months.
			if (m < 0) m = c0.getActualMaximum(Calendar.MONTH) + 1 + m;
			// An earlier target day means the last month is not complete.
			if (d < 0) m--;

			if (m > 0) c0.add(Calendar.MONTH, m);
		}

		if (m > 0 && y > 0) {

			final int d0_ = c0.get(Calendar.DATE);
			if (d0_ < d0) {

				final int maxDay = c0.getActualMaximum(Calendar.DATE);
				if (maxDay > d0_) {

					c0.add(Calendar.DATE, Math.min(maxDay, d0) - d0_);
				}
			}
		}

		/* 	A negative day difference is counted from c0 to the
		 *	end of its month plus the days into the target month.
		 */
		if (d < 0) {

			final int actualMax = c0.getActualMaximum(Calendar.DATE),
			          d0_ = c0.get(Calendar.DATE);

			// Days remaining in c0's month plus the days into the target month, e.g. Jan 25 to Feb
			// 3 gives 31 - 25 + 3 = 9.
			d = actualMax - d0_ + d1;
		}


		return new Duration(y, m, d);
	}
}
