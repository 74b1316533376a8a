/*
 * Adapts a Value to a numeric test: a null Value fails, otherwise its getNumber result goes to the
 * subclass's match(double).
 */
package com.lantato.tvc.core.chart.rule;

import com.lantato.tvc.core.chart.MappingRule;
import com.lantato.tvc.core.chart.Value;

/**
 * Base class for number-based rules.
 */
public abstract class NumberRule implements MappingRule
{
    public boolean match( Value value )
    {
        if (value == null)
            return false;

        return match( value.getNumber() );
    }

    public abstract boolean match( double value );

}
