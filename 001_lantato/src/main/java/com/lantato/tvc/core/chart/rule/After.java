package com.lantato.tvc.core.chart.rule;

import java.util.Date;
import java.util.Locale;

/**
 * Rule that matches dates that are "After" a certain date.
 * The rule is configured with an inclusive flag that determines whether
 * a date equal to the set "after"-date also will match.
 */
public class After extends DateRule
{
    /*================================================================*\
      Private members
    \*================================================================*/

    private Date date;
    private boolean inclusive;

    /*================================================================*\
      Public methods
    \*================================================================*/

    public After()
    {
    }

    public After( Date date, boolean inclusive )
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

    /**
     * A null value or an unset date never matches, whatever the inclusive flag says.
     */
    public /* virtual */ boolean match( Date value )
    {
        if (value == null || date == null)
            return false;
        int i = value.compareTo( date );
        // With inclusive set, a value equal to the date matches; otherwise it must be strictly
        // later.
        return inclusive ? (i >= 0) : (i > 0);
    }

    /**
     * Builds a label such as ">= " followed by the formatted date, or "> " when not inclusive.
     */
    public /* virtual */ String getDefaultGroup( Locale locale )
    {
        StringBuffer s = new StringBuffer();
        s.append( ">" );
        if (isInclusive())
            s.append( '=' );
        s.append( ' ' );
        s.append( formatForDisplay( getDate(), locale ) );
        return s.toString();
    }

}
