/*
 * Matches a date lying between a start and an end date, with one inclusive flag covering both
 * bounds, and builds a label with both dates formatted by DateRule.formatForDisplay for the given
 * locale.
 */
package com.lantato.tvc.core.chart.rule;

import java.util.Date;
import java.util.Locale;

public class DateBetween extends DateRule
{
    /*================================================================*\
      Private members
    \*================================================================*/

    private Date start;
    private Date end;
    private boolean inclusive;

    /*================================================================*\
      Public methods
    \*================================================================*/

    public DateBetween()
    {
    }

    public DateBetween( Date start, Date end, boolean inclusive )
    {
        this.start = start;
        this.end = end;
        this.inclusive = inclusive;
    }

    public Date getEnd()
    {
        return end;
    }

    public void setEnd( Date end )
    {
        this.end = end;
    }

    public boolean isInclusive()
    {
        return inclusive;
    }

    public void setInclusive( boolean inclusive )
    {
        this.inclusive = inclusive;
    }

    public Date getStart()
    {
        return start;
    }

    public void setStart( Date start )
    {
        this.start = start;
    }

    public /* virtual */ boolean match( Date value )
    {
        // If either bound or the value is missing the rule matches nothing, so a range with only
        // one bound set matches no date.
        if (start == null || end == null || value == null)
            return false;

        int i = value.compareTo( start );
        int j = value.compareTo( end );

        // i compares against start and j against end; inclusive accepts i >= 0 and j <= 0, so a
        // value equal to a bound matches, while the exclusive case needs it strictly inside.
        return inclusive ? (i >= 0 && j <= 0) : (i > 0 && j < 0);
    }

    /**
     * Label shape follows Between, such as ">= start AND <= end", with each date in the
     * yyyy-MMMM-dd display pattern.
     */
    public /* virtual */ String getDefaultGroup( Locale locale )
    {
        StringBuffer s = new StringBuffer();
        s.append( ">" );
        if (isInclusive())
            s.append( '=' );
        s.append( ' ' );
        s.append( formatForDisplay( getStart(), locale ) );
        s.append( " AND " );

        s.append( "<" );
        if (isInclusive())
            s.append( '=' );
        s.append( ' ' );
        s.append( formatForDisplay( getEnd(), locale ) );
        return s.toString();
    }

}
