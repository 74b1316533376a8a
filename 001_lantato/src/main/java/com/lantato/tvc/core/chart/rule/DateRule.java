package com.lantato.tvc.core.chart.rule;

import com.lantato.tvc.core.chart.MappingRule;
import com.lantato.tvc.core.chart.Value;
import com.lantato.tvc.core.db.DateUtils;

import java.util.Date;
import java.util.Locale;

/**
 * Base class for date-based rules.
 */
public abstract class DateRule implements MappingRule
{
    /**
     * A null value never matches; otherwise the decision is made on the value's date.
     */
    public /* virtual */ boolean match( Value value )
    {
        if (value == null)
            return false;
        return match( value.getDate() );
    }

    public abstract boolean match( Date value );


    /*================================================================*\
      Statics
    \*================================================================*/

    /**
     * Static method to convert a Date to a display-friendly string.
     * @param date the Date
     * @param locale the Locale to use
     * @return a display friendly text.
     */
    static String formatForDisplay( Date date, Locale locale )
    {
        // Dates are shown as year, full month name and day in the given locale's language.
        return DateUtils.createDisplayFormatInstance(
                    locale,
                    "yyyy-MMMM-dd",
                    Boolean.FALSE
        ).format( date );
    }

}
