/*
 * Wraps one scalar as an immutable pair: its text form and a type code from the TYPE_ constants of
 * Literal. Each constructor turns its input into a String once, and Date and Calendar values go
 * through DateUtils.formatISO8601DateTime. The to… converters parse that text again on each call
 * and ignore the stored code, so a literal built from the String "12" still returns 12 from
 * toInteger. Equality and hashing use only the text.
 */
package com.lantato.tvc.core.xml.ajax.types;

import com.lantato.tvc.commons.lang.ObjectUtils;
import com.lantato.tvc.core.db.DateUtils;
import com.lantato.tvc.core.util.StringUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class DefaultLiteral implements Literal
{
	private final String value;
	/**
	 * Apart from the constructors, only getType reads this code.
	 */
	private final int type;
	
	public DefaultLiteral(String value)
	{
        if (value == null)
        {
            throw new NullPointerException();
        }
		this.value = value;
		this.type = TYPE_STRING;
	}
	
	public DefaultLiteral(StringBuilder value)
	{
		this.value = value.toString();
		this.type = TYPE_STRING;
	}
	
	public DefaultLiteral(StringBuffer value)
	{
		this.value = value.toString();
		this.type = TYPE_STRING;
	}
	
	public DefaultLiteral(boolean value)
	{
		this.value = String.valueOf(value);
		this.type = TYPE_BOOL;
	}
	
	public DefaultLiteral(byte value)
	{
		this.value = String.valueOf(value);
		this.type = TYPE_BYTE;
	}
	
	public DefaultLiteral(short value)
	{
		this.value = String.valueOf(value);
		this.type = TYPE_SHORT;
	}
	
	public DefaultLiteral(char value)
	{
		this.value = String.valueOf(value);
		this.type = TYPE_CHAR;
	}
	
	public DefaultLiteral(int value)
	{
		this.value = String.valueOf(value);
		this.type = TYPE_INT;
	}
	
	public DefaultLiteral(long value)
	{
		this.value = String.valueOf(value);
		this.type = TYPE_LONG;
	}
	
	public DefaultLiteral(float value)
	{
		// String.valueOf renders 1f as "1.0", so toInteger on that text throws
		// NumberFormatException instead of truncating.
		this.value = String.valueOf(value);
		this.type = TYPE_FLOAT;
	}
	
	public DefaultLiteral(double value)
	{
		this.value = String.valueOf(value);
		this.type = TYPE_DOUBLE;
	}
    
    /**
     * The wrapper constructors call toString on their argument, so a null argument throws
     * NullPointerException.
     */
    public DefaultLiteral(Boolean value)
    {
        this.value = value.toString();
        this.type = TYPE_BOOL;
    }
    
    public DefaultLiteral(Byte value)
    {
        this.value = value.toString();
        this.type = TYPE_BYTE;
    }
    
    public DefaultLiteral(Short value)
    {
        this.value = value.toString();
        this.type = TYPE_SHORT;
    }
    
    public DefaultLiteral(Character value)
    {
        this.value = value.toString();
        this.type = TYPE_CHAR;
    }
    
    public DefaultLiteral(Integer value)
    {
        this.value = value.toString();
        this.type = TYPE_INT;
    }
    
    public DefaultLiteral(Long value)
    {
        this.value = value.toString();
        this.type = TYPE_LONG;
    }
    
    public DefaultLiteral(Float value)
    {
        this.value = value.toString();
        this.type = TYPE_FLOAT;
    }
    
    public DefaultLiteral(Double value)
    {
        this.value = value.toString();
        this.type = TYPE_DOUBLE;
    }
    
    /**
     * toDate passes this text to DateUtils.parseISO8601DateTime, so the two helpers must agree on
     * the format for a value to round-trip.
     */
    public DefaultLiteral(Date value) {
        this.value = DateUtils.formatISO8601DateTime(value);
        this.type = TYPE_DATE;
    }
    
    public DefaultLiteral(Calendar value) {
        this.value = DateUtils.formatISO8601DateTime(value.getTime());
        this.type = TYPE_DATE;
    }

	public final String get()
	{
		return value;
	}
	
	public int getType()
	{
		return type;
	}
	
    /**
     * Boolean.valueOf never throws: it returns true only for "true" in any letter case, so "1" or
     * "yes" gives false.
     */
    public Boolean toBoolean() throws NumberFormatException {
        return Boolean.valueOf(value);
    }
    
    public Byte toByte() throws NumberFormatException {
        // Blank text becomes 0. Any other text goes untrimmed to Byte.valueOf, so " 5" or "300"
        // throws NumberFormatException.
        if (StringUtils.isOnlyWhitespaceOrEmpty(value)) {
            return 0;
        }
        return Byte.valueOf(value);
    }
    
    public Short toShort() throws NumberFormatException {
        if (StringUtils.isOnlyWhitespaceOrEmpty(value)) {
            return 0;
        }
        return Short.valueOf(value);
    }
    
    public Character toCharacter() throws IllegalArgumentException {
        // The text must be exactly one character, so "" and "ab" both throw, while a literal built
        // from 'x' holds "x" and round-trips.
        if (value.length() != 1) {
            throw new IllegalArgumentException();
        }
        return value.charAt(0);
    }
    
    public Integer toInteger() throws NumberFormatException {
        // This follows the same blank-to-zero rule as toByte; "2147483648" is out of int range and
        // throws.
        if (StringUtils.isOnlyWhitespaceOrEmpty(value)) {
            return 0;
        }
        return Integer.valueOf(value);
    }
    
    public Long toLong() throws NumberFormatException {
        if (StringUtils.isOnlyWhitespaceOrEmpty(value)) {
            return 0L;
        }
        return Long.valueOf(value);
    }
    
    public Float toFloat() throws NumberFormatException {
        // Blank text becomes NaN here, unlike the zero the integral converters return. The
        // case-insensitive checks accept "nan" or "INFINITY", which the Float string constructor
        // rejects.
        if (StringUtils.isOnlyWhitespaceOrEmpty(value) || "NaN".equalsIgnoreCase(value)) {
            return new Float(Float.NaN);
        }
        else if ("Infinity".equalsIgnoreCase(value)) {
            return new Float(Float.POSITIVE_INFINITY);
        }
        else if ("-Infinity".equalsIgnoreCase(value)) {
            return new Float(Float.NEGATIVE_INFINITY);
        }
        return new Float(value);
    }
    
    public Double toDouble() throws NumberFormatException {
        // This follows the same rules as toFloat, so "-infinity" gives negative infinity.
        if (StringUtils.isOnlyWhitespaceOrEmpty(value) || "NaN".equalsIgnoreCase(value)) {
            return new Double(Double.NaN);
        }
        else if ("Infinity".equalsIgnoreCase(value)) {
            return new Double(Double.POSITIVE_INFINITY);
        }
        else if ("-Infinity".equalsIgnoreCase(value)) {
            return new Double(Double.NEGATIVE_INFINITY);
        }
        return new Double(value);
    }
    
    public Date toDate() throws ParseException {
        // Blank text returns the current time, not the epoch. Text that fails to parse raises
        // ParseException.
        if (StringUtils.isOnlyWhitespaceOrEmpty(value)) {
            return new Date();
        }
        return DateUtils.parseISO8601DateTime(value);
    }
    
    public Calendar toCalendar() throws ParseException {
        // The calendar uses the default time zone and inherits both of toDate's rules.
        Calendar c = new GregorianCalendar();
        c.setTime(toDate());
        return c;
    }
	
	public String toString()
	{
		return get();
	}
    
    /**
     * new DefaultLiteral(1) equals new DefaultLiteral("1") even though their type codes differ,
     * while 1f ("1.0") and 1 ("1") are unequal.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        else if (o instanceof DefaultLiteral) {
            DefaultLiteral other = (DefaultLiteral)o;
            return ObjectUtils.equals(this.value, other.value);
        }
        return false;
    }
    
    public int hashCode() {
        return this.value.hashCode();
    }
	
	public String description()
	{
		return "literal";
	}
}
