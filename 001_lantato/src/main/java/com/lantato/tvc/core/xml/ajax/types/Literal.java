package com.lantato.tvc.core.xml.ajax.types;

import com.lantato.tvc.core.xml.ajax.DataType;

public interface Literal extends DataType
{
	/**
	 * Distinct codes returned by getType(). DefaultLiteral stores one with each value, and
	 * equality ignores it.
	 */
	public static final int TYPE_STRING = 0;
	public static final int TYPE_BYTE = 1;
	public static final int TYPE_SHORT = 2;
	public static final int TYPE_CHAR = 3;
	public static final int TYPE_INT = 4;
	public static final int TYPE_LONG = 5;
	public static final int TYPE_FLOAT= 6;
	public static final int TYPE_DOUBLE = 7;
	public static final int TYPE_BOOL = 8;
    public static final int TYPE_DATE = 9;
	
	public String get();
	
	/**
	 * Returns the data type of this literal. This constant is defined in
	 * this interface.
	 * 
     * @return One of the TYPE_x constants defined in this interface.
	 */
	public int getType();
}
