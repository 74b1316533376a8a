/*
 * Floating-point Value parsed with Double.parseDouble. Its text is String.valueOf output, so "1"
 * reads back as "1.0", and it carries no date.
 */
package com.lantato.tvc.core.chart;

import java.util.Date;

public class RealValue extends Value
{
	private double value;
	
	public RealValue(String text)
	{
		if (text == null)
			throw new NullPointerException();
		
		value = Double.parseDouble(text);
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
		return value;
	}

	public ValueType getValueType()
	{
		return ValueType.NUMBER;
	}	
}
