/*
 * Tests a cell value for equality against a stored string, number or date, optionally negating the
 * result, and renders a label starting with "==" or "!=". The stored value's runtime type picks
 * which part of Value is compared: text for String, number for Double, date for Date. A null
 * stored value stands for an empty cell.
 */
package com.lantato.tvc.core.chart.rule;

import com.lantato.tvc.core.chart.MappingRule;
import com.lantato.tvc.core.chart.Value;
import com.lantato.tvc.core.util.StringUtils;

import java.util.Date;
import java.util.Locale;

public class Equals implements MappingRule
{
    /*================================================================*\
      Private members
    \*================================================================*/

    private Object val;
    private boolean negate;

    /*================================================================*\
      Public methods
    \*================================================================*/

    public Equals()
    {
    }

    public Equals( String val )
    {
        this( false, val );
    }

    public Equals( double val )
    {
        this( false, new Double( val ) );
    }

    public Equals( Date val )
    {
        this( false, val );
    }

    public Equals( String val, boolean negate )
    {
        this( negate, val );
    }

    public Equals( double val, boolean negate )
    {
        this( negate, new Double( val ) );
    }

    public Equals( Date val, boolean negate )
    {
        this( negate, val );
    }

    /**
     * Shared constructor that every public one delegates to; numbers are boxed as Double so
     * matchImpl and the typed getters can tell them apart by type.
     */
    private Equals( boolean negate, Object val )
    {
        this.val = val;
        this.negate = negate;
    }

    public void setNegate( boolean negate )
    {
        this.negate = negate;
    }

    public boolean isNegate()
    {
        return negate;
    }

    public void setValue( String val )
    {
        this.val = val;
    }

    public void setValue( double val )
    {
        this.val = new Double( val );
    }

    public void setValue( Date val )
    {
        this.val = val;
    }

    public Object getValue()
    {
        return val;
    }

    public String getStringValue()
    {
        if (val instanceof String)
            return (String)val;
        return null;
    }

    /**
     * Double.NaN signals that the stored value is not a number; getDefaultGroup relies on this to
     * fall through to the string branch.
     */
    public double getNumberValue()
    {
        if (val instanceof Double)
            return ((Double)val).doubleValue();
        return Double.NaN;
    }

    public Date getDateValue()
    {
        if (val instanceof Date)
            return (Date)val;
        return null;
    }

    public /* virtual */ boolean match( Value value )
    {
        // Negation is applied after the comparison, so with negate set a null value tested against
        // a date rule gives true.
        boolean res = matchImpl( value );
        return negate ? !res : res;
    }

    private boolean matchImpl( Value value )
    {
        if (val instanceof String)
        {
            // A null cell equals a string rule only when the rule's own text passes
            // StringUtils.isOnlyWhitespaceOrEmpty.
            if (value == null)
                return StringUtils.isOnlyWhitespaceOrEmpty( (String)val );
            return ((String)val).equals( value.getText() );
        }
        if (val instanceof Double)
        {
            if (value == null)
                return false;
            // Exact double comparison: 3.0 matches a cell number of 3.0 but not 2.9999.
            return ((Double)val).doubleValue() == value.getNumber();
        }
        if (val instanceof Date)
        {
            if (value == null)
                return false;
            return ((Date)val).equals( value.getDate() );
        }
        // With no stored value, the rule matches a null cell or one whose text passes
        // StringUtils.isOnlyWhitespaceOrEmpty.
        if (val == null &&
                (
                        value == null || StringUtils.isOnlyWhitespaceOrEmpty( value.getText() )
                )
           )
        {
            return true;
        }
        return false;
    }

    public /* virtual */ String getDefaultGroup( Locale locale )
    {
        StringBuffer s = new StringBuffer();
        if (isNegate())
            s.append( "!= " );
        else
            s.append( "== " );
        // Date is tried first, then number, then string; new Equals(3.0, true) yields "!= 3.0".
        Date d = getDateValue();
        if (d != null)
        {
            s.append( DateRule.formatForDisplay( d, locale ) );
        }
        else
        {
            double n = getNumberValue();
            if (!Double.isNaN( n ))
                s.append( n );
            else
                s.append( getStringValue() );
        }
        return s.toString();
    }

}
