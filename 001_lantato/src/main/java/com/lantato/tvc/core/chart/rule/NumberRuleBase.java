/*
 * Holds the single numeric operand shared by comparison rules such as GreaterThan and LessThan,
 * which read the protected field directly in match; the operand is 0.0 when the no-argument
 * constructor is used.
 */
package com.lantato.tvc.core.chart.rule;

/**
 * Base class for number-based rules.
 */
public abstract class NumberRuleBase extends NumberRule
{
    /*================================================================*\
      Protected members
    \*================================================================*/

    protected double operand;

    /*================================================================*\
      Public methods
    \*================================================================*/

    public NumberRuleBase()
    {
    }

    public NumberRuleBase( double operand )
    {
        this.operand = operand;
    }

    public double getOperand()
    {
        return operand;
    }

    public void setOperand( double value )
    {
        this.operand = value;
    }

}
