/*
 * Matches a number lying between a start and an end bound, with one inclusive flag covering both
 * ends, and labels the range with both bounds.
 */
package com.lantato.tvc.core.chart.rule;

import java.util.Locale;

public class Between extends NumberRule
{
    /*================================================================*\
      Private members
    \*================================================================*/

    private double start;
    private double end;
    private boolean inclusive;

    /*================================================================*\
      Public methods
    \*================================================================*/

    public Between()
    {
    }

    public Between( double start, double end, boolean inclusive )
    {
        this.start = start;
        this.end = end;
        this.inclusive = inclusive;
    }

    /**
     * The bounds are not reordered: with start 5 and end 1 no value satisfies both tests. A NaN
     * value fails every comparison and never matches.
     */
    public /* virtual */ boolean match( double value )
    {
        if (inclusive)
            return (start <= value && end >= value);
        else
            return (start < value && end > value);
    }

    public double getEnd()
    {
        return end;
    }

    public void setEnd( double end )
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

    public double getStart()
    {
        return start;
    }

    public void setStart( double start )
    {
        this.start = start;
    }

    /**
     * With start 1, end 5 and inclusive set, the label reads ">= 1.0 AND <= 5.0", since
     * StringBuffer prints doubles with a decimal point.
     */
    public /* virtual */ String getDefaultGroup( Locale locale )
    {
        StringBuffer s = new StringBuffer();
        s.append( ">" );
        if (isInclusive())
            s.append( '=' );
        s.append( ' ' );
        s.append( getStart() );
        s.append( " AND " );

        s.append( "<" );
        if (isInclusive())
            s.append( '=' );
        s.append( ' ' );
        s.append( getEnd() );
        return s.toString();
    }

}
