/*
 * Converts dates between the internal format and ISO 8601 text, with or without time depending on
 * the flag set at construction.
 */
package com.lantato.tvc.core.gui.table.impl;

import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.util.StringUtils;

import java.text.ParseException;
import java.util.Date;

/**
 * Value format that displays dates in ISO 8601 format, with or without time,
 * and converts ISO 8601 input back into the internal date format.
 */
public class ISODateValueFormat implements ValueFormat
{

    private static final ISODateValueFormat DATE_FORMAT = new ISODateValueFormat(false);
    private static final ISODateValueFormat DATETIME_FORMAT = new ISODateValueFormat(true);

    private final boolean withTime;

    public static ISODateValueFormat getInstance(boolean withTime)
    {
        // Returns one of two shared instances, one per flag value.
        return withTime ? DATETIME_FORMAT : DATE_FORMAT;
    }

    public ISODateValueFormat(boolean withTime)
    {
        this.withTime = withTime;
    }

    public String formatDisplayValue(String source)
    {
        if (StringUtils.isBlank(source)) {
            return "";
        }

        // Display input is read with DateUtils.parse and written out as an ISO date or date-time.
        Date dateValue = DateUtils.parse(source);
        return withTime ? DateUtils.formatISO8601DateTime(dateValue) : DateUtils.formatISO8601Date(dateValue);
    }

    public String formatForEdit(String source)
    {
        if (StringUtils.isBlank(source)) {
            return "";
        }
        try {
            // Edit input must be ISO text of the matching kind; it is returned in the internal
            // format, and null signals that parsing failed.
            Date dateValue = withTime ? DateUtils.parseISO8601DateTime(source) : DateUtils.parseISO8601Date(source);
            return DateUtils.format(dateValue);
        }
        catch (ParseException pe) {
            return null;
        }
    }
}
