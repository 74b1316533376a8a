package com.lantato.tvc.core.gui.util;

import java.math.BigDecimal;

/**
 * Represents a value in a CSS-style unit, including its unit (points, pixels...).
 */
public class Value
{
	private final Unit unit;
	private final BigDecimal value;

	/**
	 * value is expected to be null for AUTO; toString would throw on a null value for any other
	 * unit.
	 */
	public Value( Unit unit, BigDecimal value )
	{
		this.unit = unit;
		this.value = value;
	}

	/**
	 * Returns the unit used in this length value.
	 */
	public Unit getUnit()
	{
		return this.unit;
	}

	/**
	 * Returns the measurement value of this length.
	 */
	public BigDecimal getValue()
	{
		return this.value;
	}

	/**
	 * Converts this length value to its CSS-style, string representation.
	 */
	@Override
	public String toString()
	{
		switch ( this.unit )
		{
			case PERCENT:
				return this.value.toPlainString() + "%";
			case PIXELS:
				return this.value.toPlainString() + "px";
			case POINTS:
				return this.value.toPlainString() + "pt";
			case AUTO:
				return "auto";
			default:
				return this.value.toPlainString();
		}
	}

	/**
	 * end is the length of the unit suffix to strip. If nothing would remain, for example "%"
	 * alone, NumberFormatException is thrown rather than parsing an empty string.
	 */
	private static BigDecimal parseNumber( String string, int end )
	{
		if ( end > 0 )
		{
			if ( end >= string.length() )
			{
				throw new NumberFormatException( "" );
			}
			string = string.substring( 0, string.length() - end );
		}
		return new BigDecimal( string.trim() );
	}

	/**
	 * Parses a length value from its CSS-style, string representation.
	 * 
	 * @throws NumberFormatException
	 *             if the input was incorrectly formatted.
	 */
	public static Value parse( String string )
	{
		// Lowercasing makes the units case-insensitive, so "10PX" and "Auto" are both accepted. A
		// null string throws NullPointerException.
		string = string.trim().toLowerCase();

		if ( "auto".equals( string ) )
		{
			return new Value( Unit.AUTO, null );
		}
		else if ( string.endsWith( "%" ) )
		{
			return new Value( Unit.PERCENT, parseNumber( string, 1 ) );
		}
		else if ( string.endsWith( "px" ) )
		{
			return new Value( Unit.PIXELS, parseNumber( string, 2 ) );
		}
		else if ( string.endsWith( "pt" ) )
		{
			return new Value( Unit.POINTS, parseNumber( string, 2 ) );
		}
		else
		{
			// A bare number with no unit is treated as pixels.
			return new Value( Unit.PIXELS, parseNumber( string, 0 ) );
		}
	}
}
