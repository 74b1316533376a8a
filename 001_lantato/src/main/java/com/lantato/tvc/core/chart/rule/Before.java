/*
 * Matches a date that falls before a configured date, or on it when the inclusive flag is set, and
 * builds a label such as "< date" or "<= date" for the group the rule defines.
 */
package com.lantato.tvc.core.chart.rule;

import java.util.Date;
import java.util.Locale;

/**
 * Rule that matches dates that are "Before" a certain date.
 */
public class Before extends DateRule
{
    private Date date;
    private boolean inclusive;

    public Before()
    {
    }

    public Before( Date date, boolean inclusive )
    {
        this.date = date;
        this.inclusive = inclusive;
    }

    public Date getDate()
    {
        return date;
    }

    public void setDate( Date date )
    {
        this.date = date;
    }

    public boolean isInclusive()
    {
        return inclusive;
    }

    public void setInclusive( boolean inclusive )
    {
        this.inclusive = inclusive;
    }

    public /* virtual */ boolean match( Date value )
    {
        // A missing date on either side means no match, whatever the inclusive flag says.
        if (value == null || date == null)
            return false;
        int i = value.compareTo( date );
        // compareTo is negative when value is earlier, so a value equal to date matches only when
        // inclusive.
        return inclusive ? (i <= 0) : (i < 0);
    }

    public /* virtual */ String getDefaultGroup( Locale locale )
    {
        StringBuffer s = new StringBuffer();
        s.append( "<" );
        if (isInclusive())
            s.append( '=' );
        s.append( ' ' );
        s.append( formatForDisplay( getDate(), locale ) );
        return s.toString();
    }

}
