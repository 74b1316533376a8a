/*
 * Plain string Value. The constructor rejects null, it has no date, and getNumber returns NaN.
 */
package com.lantato.tvc.core.chart;

import java.util.Date;

public class TextValue extends Value
{
	private String text;
	
	public TextValue(String text)
	{
		if (text == null)
			throw new NullPointerException();
		
		this.text = text;
	}
	
	public Date getDate()
	{
		return null;
	}

	public String getText()
	{
		return text;
	}
	
	public double getNumber()
	{
		return Double.NaN;
	}

	public ValueType getValueType()
	{
		return ValueType.TEXT;
	}
}
