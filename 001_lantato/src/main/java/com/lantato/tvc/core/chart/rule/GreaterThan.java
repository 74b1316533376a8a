/*
 * Matches numbers above the operand held by NumberRuleBase, or equal to it when inclusive, and
 * labels the group as "> n" or ">= n".
 */
package com.lantato.tvc.core.chart.rule;

import java.util.Locale;

public class GreaterThan extends NumberRuleBase
{
    /*================================================================*\
      Private members
    \*================================================================*/

    private boolean inclusive;

    /*================================================================*\
      Public methods
    \*================================================================*/

    public GreaterThan()
    {
    }

    public GreaterThan( double operand, boolean inclusive )
    {
        super( operand );
        this.inclusive = inclusive;
    }

    public /* virtual */ boolean match( double value )
    {
        // With operand 10, a value of 10 matches only when inclusive, while 10.5 matches either
        // way.
        return inclusive ? (value >= operand) : (value > operand);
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
     * Operand 10 with inclusive set gives ">= 10.0", the double as printed by StringBuffer.
     */
    public /* virtual */ String getDefaultGroup( Locale locale )
    {
        StringBuffer s = new StringBuffer();
        s.append( ">" );
        if (isInclusive())
            s.append( '=' );
        s.append( ' ' );
        s.append( getOperand() );
        return s.toString();
    }

}
