/*
 * Typed read access to a string property map supplied by subclasses. Every getter reads through
 * getValue and converts the text. Each returns the caller's default when the property is missing
 * or, for numbers, cannot be parsed.
 */
package com.lantato.tvc.reportgenerator.util;

import com.lantato.tvc.core.util.StringUtils;

import java.util.Map;

public abstract class PropertiesHolder
{
	protected abstract Map<String,String> getProperties();
	
	public String getValue(String property)
	{
		return getValue(property,null);
	}
	
	/**
	 * A null property name returns null without consulting the map or the default.
	 */
	public String getValue(String property,String defaultValue)
	{
		String value=null;
		if(property==null)
		{
			value=null;
		}
		else
		{
			value=getProperties().get(property);
			if(value==null)
			{
				value=defaultValue;
			}
		}
		return value;
	}
	public int getIntValue(String property)
	{
		// Integer.MIN_VALUE is the marker for a missing value when no default is given.
		return getIntValue(property,Integer.MIN_VALUE);
	}
	public int getIntValue(String property,int defaultValue)
	{
		String value=getValue(property,null);
		if(value!=null && StringUtils.isInteger(value))
		{
			return Integer.parseInt(value);
		}
		return defaultValue;
	}
	public double getDoubleValue(String property)
	{
		return getDoubleValue(property,Double.MIN_VALUE);
	}
	public double getDoubleValue(String property,double defaultValue)
	{
		String value=getValue(property,null);
		if(value!=null && StringUtils.isNumber(value))
		{
			return Double.parseDouble(value);
		}
		return defaultValue;
	}
	public Integer getIntegerValue(String property)
	{
		return getIntegerValue(property,null);
	}
	public Integer getIntegerValue(String property,Integer defaultValue)
	{
		String value=getValue(property,null);
		if(value!=null && StringUtils.isInteger(value))
		{
			return Integer.valueOf(value);
		}
		return defaultValue;
	}	
	public boolean getBoolValue(String property)
	{
		return getBoolValue(property,false);
	}
	/**
	 * The default is turned into "true" or "false" and passed through Boolean.valueOf. So any
	 * stored value other than true, in any case, yields false; "yes", for example, gives false.
	 */
	public boolean getBoolValue(String property,boolean defaultValue)
	{
		return Boolean.valueOf(getValue(property,defaultValue?"true":"false"));
	}
	public Boolean getBooleanValue(String property)
	{
		return getBooleanValue(property,null);
	}
	/**
	 * Unlike getBoolValue, this returns the default only when the property is absent, and null
	 * when no default is given.
	 */
	public Boolean getBooleanValue(String property,Boolean defaultValue)
	{
		String value=getValue(property,null);
		if(value==null)
		{
			return defaultValue;
		}
		else
		{
			return Boolean.valueOf(value);
		}
	}	
}
