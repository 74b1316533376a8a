/*
 * Fixed set of value kinds kept as a type-safe enumeration. Equality, hash code and ordering all
 * use the numeric ordinal, so NUMBER < DATE < TEXT < FORMATTEDDATE.
 */
package com.lantato.tvc.core.chart;

public final class ValueType implements Comparable<ValueType>
{
	public static final ValueType NUMBER = new ValueType(1, "NUMBER");
	public static final ValueType DATE = new ValueType(2, "DATE");
	public static final ValueType TEXT = new ValueType(3, "TEXT");
	
	public static final ValueType FORMATTEDDATE = new ValueType(4, "FORMATTEDDATE");
	
	private final int ordinal;
	private final String name;
	
	private ValueType(int ordinal, String name)
	{
		this.ordinal = ordinal;
		this.name = name;
	}
	
	public int ordinal()
	{
		return ordinal;
	}
	
	public String toString()
	{
		return name;
	}
	
	public int hashCode()
	{
		return ordinal;
	}
	
	public boolean equals(Object o)
	{
		if (o == this)
			return true;
		
		if (o instanceof ValueType)
		{
			ValueType other = (ValueType) o;
			return (ordinal == other.ordinal);
		}
		
		return false;
	}
	
	/**
	 * With ordinals 1 to 4 the subtraction cannot overflow; a negative result means this kind
	 * sorts first.
	 */
	public int compareTo(ValueType other)
	{
		return (ordinal - other.ordinal);
	}
}
