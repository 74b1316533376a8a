/*
 * Integer Value parsed from text. It has no date, and its text is re-rendered from the int, so
 * "007" reads back as "7".
 */
package com.lantato.tvc.core.chart;

import java.util.Date;

public class IntValue extends Value
{
	private int value;
	
	public IntValue(String text)
	{
		if (text == null)
			throw new NullPointerException();
		
		// Text that is not an integer makes parseInt throw NumberFormatException.
		value = Integer.parseInt(text);
	}
	
	public Date getDate()
	{
		return null;
	}

	public String getText()
	{
		return String.valueOf(value);
	}
	
	public double getNumber()
	{
		return Double.valueOf(value);
	}
	
	public ValueType getValueType()
	{
		return ValueType.NUMBER;
	}
}
