package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.TVCSystem;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.db.aef.properties.SystemProperties;
import com.lantato.tvc.core.util.SoftMap;
import com.lantato.tvc.core.util.StringUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class DateValueFormat implements ValueFormat
{

    /**
     * Per-thread switch that makes every DateValueFormat on this thread delegate to the ISO
     * formats; only an explicit TRUE turns it on, and unset or null means off.
     */
    private static final ThreadLocal<Boolean> useISO = new ThreadLocal<>();

    public static void setForceUseISOFormat(boolean value)
    {
        useISO.set(value ? Boolean.TRUE : Boolean.FALSE);
    }

    /**
     * Call this when the forced ISO work is done, since the value stays on the thread until
     * cleared.
     */
    public static void clearForceISOFormat()
    {
        useISO.set(null);
    }

    private static boolean isForceUseISOFormat()
    {
        return useISO.get() == Boolean.TRUE;
    }

    /**
     * Each kind keeps its own per-locale cache, so one locale can hold up to three distinct
     * formats.
     */
    private static enum Type
    {
        DEFAULT, DATE_ONLY, DATE_AND_TIME;

        private final Map<Locale, DateValueFormat> cache = new SoftMap<Locale, DateValueFormat>();

        public Map<Locale, DateValueFormat> getCache()
        {
            return cache;
        }
    }

    /**
     * Returned by parseDate for blank input, so empty values sort before every real date.
     */
    private static final Date FIRST = new Date(Long.MIN_VALUE);

    private final Locale locale;
    private final Type type;

    /**
     * Returns a format for Date values that uses the same date format default
     * pattern as TVC.
     */
    public static DateValueFormat getInstance(Locale locale)
    {
        return getInstance(locale, Type.DEFAULT);
    }

    public static DateValueFormat getDateOnlyInstance(Locale locale)
    {
        return getInstance(locale, Type.DATE_ONLY);
    }

    public static DateValueFormat getDateAndTimeInstance(Locale locale)
    {
        return getInstance(locale, Type.DATE_AND_TIME);
    }

    /**
     * A null locale falls back to the system locale before the cache lookup, so null is never used
     * as a key. The second lookup inside the lock stops two threads that both missed from putting
     * different instances.
     */
    private static DateValueFormat getInstance(Locale locale, Type type)
    {
        if (locale == null) {
            locale = TVCSystem.getInstance().getLocale();
        }

        Map<Locale, DateValueFormat> cache = type.getCache();
        DateValueFormat fmt = cache.get(locale);
        if (fmt == null) {
            synchronized (cache) {
                fmt = cache.get(locale);
                if (fmt == null) {
                    cache.put(locale, fmt = new DateValueFormat(locale, type));
                }
            }
        }

        return fmt;
    }

    private DateValueFormat(Locale locale, Type type)
    {
        this.locale = locale;
        this.type = type;
    }

    /**
     * Returns the date formatted with the display format of this format's
     * locale.
     */
    public String formatDisplayValue(String source)
    {
        // Blank input gives an empty string, and an unparseable value gives null.
        if (StringUtils.isOnlyWhitespaceOrEmpty(source)) {
            return "";
        }

        // The ISO check comes after the blank check, so blank input gives "" in both modes.
        if (isForceUseISOFormat()) {
            return getISODateValueFormat(type).formatDisplayValue(source);
        }

        try {
            // The source is expected in the internal format, and the result is in the locale
            // display format for this kind.
            Date date = DateUtils.getDateFormatInstance().parse(source);
            return getDisplayFormat(locale).format(date);
        }
        catch (ParseException pe) {
            return null;
        }
    }

    private DateFormat getDisplayFormat(Locale locale)
    {
        switch (type) {
            case DEFAULT:
                return DateUtils.getDisplayFormatInstance(locale);
            case DATE_ONLY:
                return DateUtils.getDateDisplayFormatInstance(locale);
            case DATE_AND_TIME:
                return DateUtils.getDateTimeDisplayFormatInstance(locale);
            default:
                throw new IllegalStateException();
        }
    }

    /**
     * Parses any date string known by TVC and return internal date format.
     */
    public String formatForEdit(String source)
    {
        if (StringUtils.isOnlyWhitespaceOrEmpty(source)) {
            return "";
        }

        if (isForceUseISOFormat()) {
            return getISODateValueFormat(type).formatForEdit(source);
        }

        // Inputs are tried from the most specific format to the internal one; the first success
        // wins. The display format of this kind goes first, so an entered time is kept, and the
        // date-only display format next, so input without a time is accepted whatever the kind.
        Date date = null;
        date = parse(getDisplayFormat(locale), source);
        if (date == null) {
            date = parse(DateUtils.getDateDisplayFormatInstance(locale), source);
        }
        if (date == null) {
            date = parse(DateUtils.getDisplayFormatInstance(locale), source);
        }
        if (date == null) {
            date = parse(DateUtils.getDateFormatInstance(), source);
        }

        // A null result tells the edit control that parsing failed.
        if (date == null) {
            return null; // indicate to edit control that parsing failed
        }
        // Date found, return string in internal format.
        return DateUtils.format(date);
    }

    private Date parse(DateFormat displayFormat, String source)
    {
        try {
            return displayFormat.parse(source);
        }
        catch (ParseException e) {
            return null;
        }
    }

    /**
     * Parses a date string into a Date either in the format used by TVC or the
     * format of the environment.
     * @throws ParseException if the string cannot be parsed
     */
    public Date parseDate(String source) throws ParseException
    {
        if (StringUtils.isOnlyWhitespaceOrEmpty(source)) {
            return FIRST;
        }

        // The internal format is tried first; if the display format also fails, the first
        // exception is the one thrown.
        try {
            return DateUtils.getDateFormatInstance().parse(source);
        }
        catch (ParseException pe) {
            try {
                return getDisplayFormat(locale).parse(source);
            }
            catch (ParseException e) {
                throw pe; // Re-throw the original one.
            }
        }
    }

    /*
     * This is used when forcing ISO date format through the ThreadLocal
     * variable useISO.
     */
    private static ISODateValueFormat getISODateValueFormat(Type type)
    {
        switch (type) {
            case DEFAULT:
                // DEFAULT includes the time only when the system property is exactly Boolean.TRUE;
                // null or FALSE gives date only.
                return ISODateValueFormat.getInstance(SystemProperties.getSystemProperties()
                    .getDateTimeDisplayTime() == Boolean.TRUE);
            case DATE_AND_TIME:
                return ISODateValueFormat.getInstance(true);
            default:
                // DATE_ONLY
                return ISODateValueFormat.getInstance(false);
        }
    }

}
