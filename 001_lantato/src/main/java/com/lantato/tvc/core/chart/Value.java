package com.lantato.tvc.core.chart;

import java.io.Serializable;
import java.util.Date;

/**
 * A data point of a chart, read as text, number or date. Values are ordered by their type first,
 * then numbers by number, dates by date, and text and formatted dates by text; two values are
 * equal when neither orders before the other. The text is the label shown in the chart.
 */
public abstract class Value implements Comparable<Value>, Serializable
{
	private static final long serialVersionUID = 1L;

	public abstract Date getDate();

	public abstract String getText();

	public abstract double getNumber();

	public abstract ValueType getValueType();

	public int compareTo(Value other)
	{
		ValueType type = getValueType();
		// Values of different types never compare equal; their order is the order of ValueType.
		int c = type.compareTo(other.getValueType());
		if (c != 0)
			return c;
		
		// Double.compare agrees with the Double.valueOf key in hashCode: NaN equals NaN, and 0.0
		// and -0.0 differ.
		if (type.equals(ValueType.NUMBER))
			return Double.compare(getNumber(), other.getNumber());
		
		if (type.equals(ValueType.DATE))
			return compare(getDate(), other.getDate());
		
		// TEXT, and FORMATTEDDATE which compares by its formatted text
		return compare(getText(), other.getText());
	}
	
	/**
	 * A missing date or text orders before any other.
	 */
	private static <T extends Comparable<T>> int compare(T a, T b)
	{
		if (a == null)
			return (b == null)? 0 : -1;
		if (b == null)
			return 1;
		return a.compareTo(b);
	}

	public boolean equals(Object o)
	{
		if (o == this)
			return true;
		return (o instanceof Value) && (compareTo((Value) o) == 0);
	}
	
	public int hashCode()
	{
		ValueType type = getValueType();
		Object key;
		if (type.equals(ValueType.NUMBER))
			key = Double.valueOf(getNumber());
		else if (type.equals(ValueType.DATE))
			key = getDate();
		else
			key = getText();
		// Hashes the same key that compareTo uses for the type, so values that compareTo finds
		// equal share a hash code.
		return type.hashCode() * 31 + ((key == null)? 0 : key.hashCode());
	}
	
	public String toString()
	{
		return getText();
	}
}
