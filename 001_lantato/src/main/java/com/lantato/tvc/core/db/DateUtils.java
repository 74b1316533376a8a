package com.lantato.tvc.core.db;

import com.lantato.tvc.core.TVCException;
import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.aef.misc.UserPreferences;
import com.lantato.tvc.core.db.aef.properties.SystemProperties;
import com.lantato.tvc.core.util.MessageUtils;
import com.lantato.tvc.core.util.SoftMap;
import com.lantato.tvc.core.util.StringUtils;
import com.lantato.tvc.core.util.ThreadLocalMap;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class houses a number of utility methods and classes for formatting and
 * parsing dates consistently.
 * <P>
 * In particular it offers methods for formatting {@link Date} objects
 * corresponding to the <i>format</i> that is defined within the
 * system configuration.
 * <P>
 * It also provides methods for parsing date/time values in ISO_8601 format.
 */
public final class DateUtils {
    
    /**
     * This is a static helper class and is never instantiated.
     */
    private DateUtils() {
    }
    
    /**
     * Clones a date object
     * 
     * @param date
     *            A date or <code>null</code>
     * @return <code>null</code> if <code>date == null</code>, otherwise a copy
     *         of the given date
     */
    public static Date clone(Date date) {
        // This returns a new instance so that callers can mutate it without affecting the source.
        return date != null ? new Date(date.getTime()) : null;
    }
    
    /**
     * Convenience method that returns the UTC zone.
     * 
     * @return <code>TimeZone.getTimeZone("UTC")</code>
     */
    public static TimeZone utc() {
        // This looks up the zone on each call.
        return TimeZone.getTimeZone("UTC");
    }
    
    /**
     * Returns the specified date formatted according to ISO-8601 returning a ISO
     * formatted String (see the {@link #ISO_8601_DATE_FORMAT} field).
     * <P>
     * This variant of the method is thread-safe.
     * <P>
     * The <i>date</i> is formatted with respect to the given <i>tz</i>.
     * 
     * @param date
     *            The date to format
     * @param tz
     *            The time zone to use
     * @return A String containing the date using ISO-formatting
     */
    public static String formatISO8601Date(Date date, TimeZone tz) {
        // This sets the zone on a copy of the per-thread instance, so the zone does not carry
        // into later calls on this thread to the zone-less ISO methods.
        return format((DateFormat) ISO_8601_DATE_FORMAT.get().clone(), tz, date);
    }
    
    /**
     * Returns the specified date formatted according to ISO-8601 returning a ISO
     * formatted String (see the {@link #ISO_8601_DATE_FORMAT} field).
     * <P>
     * This variant of the method is thread-safe.
     * <P>
     * The <i>date</i> is formatted with respect to the given <i>tz</i>.
     * 
     * @param date
     *            The date to format
     * @param tz
     *            The time zone to use
     * @return A String containing the date using ISO-formatting
     */
    public static String formatISO8601Date(long date, TimeZone tz) {
        return format((DateFormat) ISO_8601_DATE_FORMAT.get().clone(), tz, date);
    }
    
    /**
     * Returns the specified date formatted according to ISO-8601 returning a ISO
     * formatted String (see the {@link #ISO_8601_DATE_TIME_FORMAT} field).
     * <P>
     * This variant of the method is thread-safe.
     * <P>
     * The <i>date</i> is formatted with respect to the given <i>tz</i>.
     * 
     * @param date
     *            The date to format
     * @param tz
     *            The time zone to use
     * @return A String containing the date using ISO-formatting
     */
    public static String formatISO8601DateTime(Date date, TimeZone tz) {
        return format((DateFormat) ISO_8601_DATE_TIME_FORMAT.get().clone(), tz, date);
    }
    
    /**
     * Returns the specified date formatted according to ISO-8601 returning a ISO
     * formatted String (see the {@link #ISO_8601_DATE_TIME_FORMAT} field).
     * <P>
     * This variant of the method is thread-safe.
     * <P>
     * The <i>date</i> is formatted with respect to the given <i>tz</i>, which may be
     * <code>null</code> in order to use the default TimeZone.
     * 
     * @param date
     *            The date to format
     * @param tz
     *            The time zone to use
     * @return A String containing the date using ISO-formatting
     */
    public static String formatISO8601DateTime(long date, TimeZone tz) {
        return format((DateFormat) ISO_8601_DATE_TIME_FORMAT.get().clone(), tz, date);
    }
    
    /**
     * Formats the specified date according to the given format.
     * <P>
     * The <i>date</i> is formatted with respect to the given <i>tz</i>, which may be
     * <code>null</code> in order to use the default TimeZone.
     * 
     * @param format
     *            The format to use
     * @param tz
     *            The time zone to use
     * @param date
     *            The date to format
     * @return A String containing the date
     */
    public static String format(DateFormat format, TimeZone tz, long date) {
        return format(format, tz, new Date(date));
    }
    
    /**
     * Formats the specified date according to the given format.
     * <P>
     * The <i>date</i> is formatted with respect to the given <i>tz</i>, which may be
     * <code>null</code> in order to use the default TimeZone.
     * 
     * @param format
     *            The format to use
     * @param tz
     *            The time zone to use
     * @param date
     *            The date to format
     * @return A String containing the date
     */
    public static String format(DateFormat format, TimeZone tz, Date date) {
        // This sets the zone on the caller's format object itself, and the zone stays set after
        // the call. A null zone resets it to the JVM default rather than leaving the previous zone
        // in place.
        if (tz != null) {
            format.setTimeZone(tz);
        } else {
            format.setTimeZone(TimeZone.getDefault());
        }
        return format.format(date);
    }
    
    /**
     * Formats a date in the UI rendering for the given timezone and locale.
     * 
     * @param date
     *            The date to format (never <code>null</code>)
     * @param tz
     *            The time zone
     * @param locale
     *            The locale
     * @return A String containing the formatted date
     */
    public static String format(Date date, TimeZone tz, Locale locale) {
        // The shared per-thread instance is cloned before its zone is changed. This keeps the
        // cached display format from carrying this zone into later calls on the same thread.
        DateFormat df = (DateFormat) getDisplayFormatInstance(locale).clone();
        df.setTimeZone(tz);
        return df.format(date);
    }
    
    /**
     * Returns the user's time zone.
     * 
     * @return the user's timezone or the system's default timezone if the user does
     *         not have a timezone preference set.
     * @throws TVCException
     *             if the user preferences can not be read
     */
    public static TimeZone getUserTimeZone() throws TVCException {
        UserPreferences up = UserPreferences.getInstance(false);
        String tz = up.getPreference("preference_TimeZone");
        // A missing preference gives the JVM default zone. An unknown zone ID is passed to
        // TimeZone.getTimeZone as it stands.
        if (tz == null) {
            return TimeZone.getDefault();
        } else {
            return TimeZone.getTimeZone(tz);
        }
    }
    
    /**
     * Returns a String corresponding to the specified duration (or time interval).
     * <P>
     * It is formatted using the tvc.core.timeDuration message with the hours,
     * minutes and seconds of the duration.
     * 
     * @param locale
     *            The locale to use when formatting the duration
     * @param time
     *            The duration in milliseconds
     * @return A String corresponding to the specified duration
     */
    public static String getDurationString(Locale locale, long time) {
        // The duration is measured from zero, so time is taken as a length, not an end instant.
        return getDurationString(locale, 0L, time);
    }
    
    /**
     * Returns a String corresponding to the amount of time elapsed between the given
     * <i>start</i> and <i>end</i> times (or time interval).
     * <P>
     * It is formatted using the tvc.core.timeDuration message with the hours,
     * minutes and seconds of the duration.
     * 
     * @param locale
     *            The locale to use when formatting the duration
     * @param start
     *            The start time in milliseconds
     * @param end
     *            The end time in milliseconds. If negative, the current system time
     *            is used
     * @return A String corresponding to the specified duration
     */
    public static String getDurationString(Locale locale, long start, long end) {
        // Any negative end means "now", so passing -1 measures the time elapsed since start.
        if (end < 0) {
            end = System.currentTimeMillis();
        }
        
        // Hours are not wrapped at 24, while minutes and seconds are wrapped at 60. For example,
        // 3,723,000 ms gives 1 hour, 2 minutes and 3 seconds, and 90,000,000 ms gives 25 hours.
        long durationMillis = end - start;
        int durationHours = (int) (durationMillis / (60l * 60l * 1000l));
        int durationMinutes = (int) (durationMillis / (60l * 1000l)) % 60;
        int durationSeconds = ((int) (durationMillis / (1000l))) % 60;
        // A null locale falls back to English for the message lookup.
        return MessageUtils.getMessage(locale != null ? locale : Locale.ENGLISH, "tvc.core.timeDuration",
                durationHours, durationMinutes, durationSeconds);
    }
    
    /**
     * Parses the given String and returns the date corresponding to the format
     * returned by {@link #getDateFormatInstance()}.
     * 
     * @param dateTimeValue
     *            The date to parse
     * @return The resulting {@link Date} or <code>null</code>
     */
    public static Date parse(String dateTimeValue) {
        // Any failure, including a null argument, returns null instead of throwing. Callers such
        // as formatForDisplay(String, Locale) rely on the null to detect bad input.
        DateFormat formatter = getDateFormatInstance();
        try {
            return formatter.parse(dateTimeValue);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Formats a date using the input date format (see
     * {@link #getInputDateFormatInstance()}).
     * 
     * @param date
     *            The date to format
     * @return A String in the input date format or <code>null</code> if the date
     *         could not be formatted
     */
    public static String format(Date date) {
        // Failures while formatting, a null date among them, give null rather than an exception.
        DateFormat formatter = getInputDateFormatInstance();
        try {
            return formatter.format(date);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Formats a date corresponding to that which will be used when displaying the
     * date in the UI.
     * 
     * @param date
     *            The date to format
     * @param locale
     *            The locale to use for formatting
     * @return A String in a suitable format for display to the user or
     *         <code>null</code>
     */
    public static String formatForDisplay(Date date, Locale locale) {
        DateFormat formatter = getDisplayFormatInstance(locale);
        try {
            return formatter.format(date);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Formats a date corresponding to that which will be used when displaying the
     * date in the UI.
     * 
     * @param date
     *            The date (in the format parsed by {@link #parse(String)}) to
     *            format
     * @param locale
     *            The locale to use for formatting
     * @return A String in a suitable format for display to the user or
     *         <code>null</code>
     */
    public static String formatForDisplay(String date, Locale locale) {
        // Unparsable input gives null without attempting to display it.
        Date theDate = parse(date);
        if (theDate == null) {
            return null;
        }
        return formatForDisplay(theDate, locale);
    }
    
    /**
     * Returns a DateFormat instance that parses date/time in the date/time format
     * configured in the system.
     * 
     * @return The DateFormat instance of the current thread.
     */
    public static DateFormat getDateFormatInstance() {
        return dateFormat.get();
    }
    /**
     * The pattern and locale are read once per thread on the first use. A later change to the
     * system date format is not seen by a thread that already holds an instance.
     */
    private static ThreadLocal<DateFormat> dateFormat = new ThreadLocal<DateFormat>() {
        
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat(TVCSystem.getInstance().getDateTimeFormat(), getSystemLocale());
        }
    };
    
    /**
     * Returns a DateFormat instance that parses date/time in the input date/time
     * format configured in the system.
     * <P>
     * This format should <b>not</b> be used as an external date time format.
     * <b>Always</b> use {@link #getDateFormatInstance()} for that purpose (e.g. when
     * reporting time).
     * 
     * @return The DateFormat instance of the current thread.
     */
    public static DateFormat getInputDateFormatInstance() {
        return inputDateFormat.get();
    }
    /**
     * As with dateFormat, this is built lazily per thread from the system input format. It is kept
     * separate because input and external formats may differ.
     */
    private static ThreadLocal<DateFormat> inputDateFormat = new ThreadLocal<DateFormat>() {
        
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat(TVCSystem.getInstance().getInputDateTimeFormat(), getSystemLocale());
        }
    };

    /**
     * This falls back to the JVM default locale when the system has none configured.
     */
    private static Locale getSystemLocale() {
	    Locale locale = TVCSystem.getInstance().getLocale();
	    if (locale == null) {
	        locale = Locale.getDefault();
	    }
	    return locale;
	}
    
    /**
     * Each thread gets its own calendar instance. Its state changes persist between callers on the
     * same thread.
     */
    private static ThreadLocal<Calendar> gregorianCalendars = new ThreadLocal<Calendar>() {
        
        @Override
        protected Calendar initialValue() {
            return new GregorianCalendar();
        }
    };
    
    /**
     * Returns a Gregorian Calendar for the current {@link Thread}
     * 
     * @return a Gregorian Calendar for the current {@link Thread}
     */
    public static Calendar getGregorianCalendar() {
        return gregorianCalendars.get();
    }
    
    /**
     * Returns a DateFormat instance for displaying date/time in the display format
     * configured in the system properties. The {@link Locale} of the current system
     * is taken into account for constructing the format.<br>
     * The resulting format is the format as used in the MX UI when displaying
     * date/time or date.
     * 
     * @return The cached DateFormat instance of the current thread.
     */
    public static DateFormat getDisplayFormatInstance() {
        return getDisplayFormatInstance(null);
    }
    
    /**
     * Returns a DateFormat instance for displaying date/time, based on the given
     * {@link Locale} and the display format and display time settings of the
     * system properties. If the configured format is invalid, it defaults to
     * "MEDIUM". <br>
     * The resulting format is the format as used in the MX UI when displaying
     * date/time or date.
     * 
     * @param locale
     *            The locale to use, if null, the locale of the current system is
     *            taken
     * @return The cached DateFormat instance of the current thread.
     */
    public static DateFormat getDisplayFormatInstance(Locale locale) {
        // Passing null for both overrides leaves the format style and time display to the system
        // properties.
        return DateUtils.getDisplayFormatInstance(DateUtils.DEFAULT_DISPLAY_FORMAT_MAP, locale, null, null);
    }
    
    /**
     * Returns a DateFormat instance for only displaying date (not time), based on
     * the given {@link Locale} and the display format of the system properties. If
     * the configured format is invalid, it defaults to "MEDIUM". <br>
     * The resulting format is the date format as used in the MX UI.
     * 
     * @param locale
     *            The locale to use, if null, the locale of the current system is
     *            taken
     * @return The cached DateFormat instance of the current thread.
     */
    public static DateFormat getDateDisplayFormatInstance(Locale locale) {
        // Boolean.FALSE forces date-only output whatever the system property says.
        return DateUtils.getDisplayFormatInstance(DateUtils.DATE_DISPLAY_FORMAT_MAP, locale, null, Boolean.FALSE);
    }
    
    /**
     * Returns a DateFormat instance for displaying date/time, based on the given
     * {@link Locale} and the display format of the system properties. If the
     * configured format is invalid, it defaults to "MEDIUM". <br>
     * The resulting format is the format as used in the MX UI when displaying
     * date/time.
     * 
     * @param locale
     *            The locale to use, if null, the locale of the current system is
     *            taken
     * @return The cached DateFormat instance of the current thread.
     */
    public static DateFormat getDateTimeDisplayFormatInstance(Locale locale) {
        // Boolean.TRUE forces the time to be shown whatever the system property says.
        return DateUtils.getDisplayFormatInstance(DateUtils.DATE_TIME_DISPLAY_FORMAT_MAP, locale, null,
                Boolean.TRUE);
    }
    
    /**
     * Each map caches one format per locale and per thread. The format and displayTime arguments
     * are only used when an entry is first created, so later calls with other values still get the
     * cached instance.
     */
    private static DateFormat getDisplayFormatInstance(ThreadLocalMap<Locale, DateFormat> map, Locale locale,
            String format, Boolean displayTime) {
        // A null locale is resolved before the lookup, so the system locale is cached under its
        // real key.
        if (locale == null) {
            locale = getSystemLocale();
        }
        
        DateFormat displayFormat = map.get(locale);
        if (displayFormat == null) {
            displayFormat = createDisplayFormatInstance(locale, format, displayTime);
            map.put(locale, displayFormat);
        }
        return displayFormat;
    }
    
    /**
     * Constructs and returns a DateFormat instance for displaying date/time, based
     * on the given {@link Locale}, the format given and the displayTime indicator.
     * If the format is invalid, it defaults to "MEDIUM".
     * 
     * @param locale
     *            The locale to use, if null, the locale of the current system is
     *            taken
     * @param format
     *            The format - if null, the system properties are checked, if not
     *            found or invalid, "MEDIUM" is taken. ( "" similar to null )
     * @param displayTime
     *            Whether time should be displayed as well, if null, the system
     *            properties are checked, if not found, false is assumed.
     * @return A new DateFormat instance.
     */
    public static DateFormat createDisplayFormatInstance(Locale locale, String format, Boolean displayTime) {
        // This is the same fallback as in the cached lookup, so direct callers also get the system
        // locale.
        if (locale == null) {
            locale = getSystemLocale();
        }
        
        // The system properties are read only when format or displayTime is missing.
        SystemProperties system = SystemProperties.getSystemProperties();
        if (format == null) {
            format = system.getDateTimeDisplayFormat();
            if (format == null) {
                format = "";
            }
        }
        
        // An empty or unknown name, after upper-casing and trimming, keeps the MEDIUM style. For
        // example, " short " matches SHORT.
        format = format.toUpperCase().trim();
        // The display time comes from the system properties only when the caller passes null, and
        // defaults to false if those have no value either.
        if (displayTime == null) {
            displayTime = system.getDateTimeDisplayTime();
            if (displayTime == null) {
                displayTime = Boolean.FALSE;
            }
        }
        
        int formatInt = DateFormat.MEDIUM;
        if ("SHORT".equals(format)) {
            formatInt = DateFormat.SHORT;
        } else if ("LONG".equals(format)) {
            formatInt = DateFormat.LONG;
        } else if ("FULL".equals(format)) {
            formatInt = DateFormat.FULL;
        }
        
        // Date and time use the same style constant.
        if (displayTime) {
            return DateFormat.getDateTimeInstance(formatInt, formatInt, locale);
        } else {
            return DateFormat.getDateInstance(formatInt, locale);
        }
    }
    /**
     * There are three separate caches because the same locale can map to a date-only, a date-time
     * or a system-configured format.
     */
    private static ThreadLocalMap<Locale, DateFormat> DEFAULT_DISPLAY_FORMAT_MAP = new ThreadLocalMap<Locale, DateFormat>(
            new SoftMap<Locale, DateFormat>());
    private static ThreadLocalMap<Locale, DateFormat> DATE_DISPLAY_FORMAT_MAP = new ThreadLocalMap<Locale, DateFormat>(
            new SoftMap<Locale, DateFormat>());
    private static ThreadLocalMap<Locale, DateFormat> DATE_TIME_DISPLAY_FORMAT_MAP = new ThreadLocalMap<Locale, DateFormat>(
            new SoftMap<Locale, DateFormat>());
    
    /**
     * Returns the specified date formatted according to the ISO-8601 date format
     * "yyyy-MM-dd" (e.g. "2011-01-06").
     * <P>
     * This variant of the method is thread-safe.
     * 
     * @param date
     *            The date to format
     * @return A String containing the date using ISO-formatting
     */
    public static String formatISO8601Date(Date date) {
        return ISO_8601_DATE_FORMAT.get().format(date);
    }
    
    /**
     * Convenience method for {@link #formatISO8601Date(Date)}.
     * 
     * @param date
     *            The date to format
     * @return A String containing the date using ISO-formatting
     */
    public static String formatISO8601Date(long date) {
        // The long argument is milliseconds since the epoch.
        return formatISO8601Date(new Date(date));
    }
    
    
    /**
     * This formats only the time of day, in the per-thread instance's zone.
     */
    public static String formatISO8601Time(long date) {
        return formatISO8601Time(new Date(date));
    }
    
    public static String formatISO8601Time(Date date) {
        return ISO_8601_TIME_FORMAT.get().format(date);
    }
    
    /**
     * Parses a String in ISO-8601 Date format (e.g. "2011-01-06").
     * 
     * The time within the returned Date is always set to 00:00:00.000.
     * <P>
     * This variant of the method is thread-safe.
     * 
     * @param s
     *            The string to parse
     * @return A new Date object
     * @throws ParseException
     *             if the parse operation failed
     */
    public static Date parseISO8601Date(String s) throws ParseException {
        // The time of day is midnight in the format's zone, which is the JVM default.
        return ISO_8601_DATE_FORMAT.get().parse(s);
    }
    
    /**
     * Returns the specified date formatted according to ISO-8601.
     * <P>
     * This variant of the method is thread-safe.
     * 
     * @param date
     *            The date to format
     * @return A String containing the date in ISO-formatting
     */
    public static String formatISO8601DateTime(Date date) {
        return ISO_8601_DATE_TIME_FORMAT.get().format(date);
    }
    
    /**
     * Convenience method for {@link #formatISO8601DateTime(Date)}.
     * 
     * @param date
     *            The date to format
     * @return A String containing the date in ISO-formatting
     */
    public static String formatISO8601DateTime(long date) {
        return formatISO8601DateTime(new Date(date));
    }
    
    /**
     * Parses a String in ISO-8601 Date/Time format (e.g. "2011-01-06T22:45:33").
     * <P>
     * This variant of the method is thread-safe.
     * 
     * @param s
     *            The string to parse
     * @return A new Date object
     * @throws ParseException
     *             if the parse operation failed
     */
    public static Date parseISO8601DateTime(String s) throws ParseException {
        // There is no zone designator in the pattern, so the text is read in the JVM default
        // zone.
        return ISO_8601_DATE_TIME_FORMAT.get().parse(s);
    }
    
    /**
     * This DateFormat can be used to format and parse a date using the format
     * "yyyy-MM-dd" (e.g. 2011-02-08). See ISO 8601 for more information.
     * 
     * The {@link DateFormat} framework is not thread-safe, hence the use of
     * ThreadLocal.
     */
    private static final ThreadLocal<DateFormat> ISO_8601_DATE_FORMAT = new ThreadLocal<DateFormat>() {
        
        @Override
        protected DateFormat initialValue() {
            // Locale.US fixes the digit and calendar conventions so that the output does not
            // change with the JVM locale.
            return new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        }
    };
    
    /**
     * This DateFormat can be used to format and parse a date according to ISO-8601
     * using the format "yyyy-MM-dd'T'HH:mm:ss".
     * 
     * See ISO 8601 for more information.
     * <P>
     * Note: the {@link DateFormat} framework is not thread-safe, hence the use of
     * {@link ThreadLocal}.
     */
    private static final ThreadLocal<DateFormat> ISO_8601_DATE_TIME_FORMAT = new ThreadLocal<DateFormat>() {
        
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        }
    };
    
    /**
     * This DateFormat can be used to format and parse a time using the format
     * "HH:mm:ss" (e.g. 18:12:33). See ISO 8601 for more information.
     * 
     * The {@link DateFormat} framework is not thread-safe, hence the use of
     * ThreadLocal.
     */
    private static final ThreadLocal<DateFormat> ISO_8601_TIME_FORMAT = new ThreadLocal<DateFormat>() {
        
        @Override
        protected DateFormat initialValue() {
            return new SimpleDateFormat("HH:mm:ss", Locale.US);
        }
    };
    
    /**
     * Returns the time, in milliseconds, from the given value. The value is a
     * simplified ISO8601 Duration expressed as
     * <code>(yY)(wW)(dD)(hH)(mM)(sS)</code>, where <code>m</code> and
     * <code>M</code> are minutes. A number without unit is taken as seconds.
     * 
     * @return the duration in milliseconds.
     * @see #toMilliSeconds(String, boolean)
     */
    public static long toMilliSeconds(String s) {
        // Time mode is the default, so m means minutes and a bare number means seconds.
        return toMilliSeconds(s, true);
    }
    
    /**
     * Returns the time, in milliseconds, from the given value. The value is a
     * simplified ISO8601 Duration expressed as
     * <code>(yY)(wW)(dD)(hH)(mM)(sS)</code>. If <code>timeUnits</code> is true,
     * <code>m</code> and <code>M</code> are minutes and a number without unit is
     * taken as seconds; otherwise they are months (of 30 days), hours and seconds
     * are ignored and a number without unit is taken as days.
     * 
     * @param s
     *            the value to compute from
     * @param timeUnits
     *            <code>true</code> to consider <code>m</code> as minutes;
     *            <code>false</code> to consider <code>m</code> as months
     * @return the duration in milliseconds.
     */
    public static long toMilliSeconds(String s, boolean timeUnits) {
        // A null, empty or whitespace-only value means no duration and returns 0.
        if (StringUtils.isOnlyWhitespaceOrEmpty(s)) {
            return 0l;
        }
        int year = 0;
        int week = 0;
        int day = 0;
        int hr = 0;
        int min = 0;
        int sec = 0;
        char[] ch = s.toCharArray();
        int len = ch.length;
        // Characters that are not digits are skipped. When a number has been read, the loop's own
        // increment steps past its unit letter, so "1h30m" is read as 1 then h, then 30 then m. A
        // unit letter not listed below adds nothing.
        for (int i = 0; i < len; i++) {
            if (Character.isDigit(ch[i])) {
                int value = 0;
                int start = i;
                while (i < len && Character.isDigit(ch[i])) {
                    i++;
                }
                if (i > start) {
                    value = Integer.parseInt(new String(ch, start, (i - start)));
                }
                // The unit is the character right after the digits. A number at the end of the
                // string gets the default unit, seconds in time mode or days otherwise, so "90"
                // gives 90 seconds with timeUnits true and 90 days with it false.
                char unit = ((i < len) ? ch[i] : (timeUnits ? 's' : 'd'));
                // The same unit can repeat and its values are added, so "1h1h" counts as two
                // hours.
                switch (unit) {
                    case 'y':
                    case 'Y':
                        year += value;
                        break;
                    case 'w':
                    case 'W':
                        week += value;
                        break;
                    case 'd':
                    case 'D':
                        day += value;
                        break;
                    case 'h':
                    case 'H':
                        hr += value;
                        break;
                    case 'm':
                    case 'M':
                        min += value; // minutes, or months when timeUnits is false
                        break;
                    case 's':
                    case 'S':
                        sec += value;
                        break;
                }
            }
        }
        // The total is built in seconds and only scaled to milliseconds at the end. For example,
        // "1h30m" in time mode gives 3600 + 1800 = 5400 seconds, which returns 5,400,000.
        long tot = 0;
        tot += year * 365 * 24 * 60 * 60;
        tot += week * 7 * 24 * 60 * 60;
        tot += day * 24 * 60 * 60;
        if (timeUnits) {
            tot += hr * 60 * 60;
            tot += min * 60;
            tot += sec;
        } else {
            // In month mode, m counts as 30 days and hours and seconds are dropped. For example,
            // "1m2d" gives (30 + 2) * 86400 = 2,764,800 seconds, which returns 2,764,800,000 ms.
            tot += min * 30 * 24 * 60 * 60;
        }
        return tot * 1000l;
    }
}
