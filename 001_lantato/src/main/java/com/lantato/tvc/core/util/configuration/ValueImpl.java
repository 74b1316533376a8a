/*
 * Wraps one immutable configuration string and converts it on demand to boolean, double, float or
 * int through BooleanUtils and NumberUtils.
 */
package com.lantato.tvc.core.util.configuration;

import com.lantato.tvc.commons.lang.BooleanUtils;
import com.lantato.tvc.commons.lang.math.NumberUtils;
import com.lantato.tvc.log4j.Logger;

/**
 * Implementation of {@link Value}.
 */
public final class ValueImpl implements Value {
	
	/** Logger instance */
	private static final Logger logger		= Logger.getLogger(ValueImpl.class);

	/** Actual key value */
	private final String value;
	
	/**
	 * Constructor.
	 * 
	 * @param value Value
	 */
	public ValueImpl(String value) {
		super();
		
		this.value		= value;
	}
	
	@Override
	public String getValue() {
		logger.debug("Return value [" + value + "]");
		
		return value;
	}
	
	@Override
	public boolean toBoolean() {
		// Reads through getValue rather than the field, so each conversion also writes the raw
		// string to the debug log.
		return BooleanUtils.toBoolean(getValue());
	}
	
	@Override
	public double toDouble() {
		return NumberUtils.toDouble(getValue());
	}
	
	@Override
	public float toFloat() {
		return NumberUtils.toFloat(getValue());
	}
	
	@Override
	public int toInteger() {
		// Parsing, and whatever result null or non-numeric text gives, is left to NumberUtils;
		// this method checks nothing itself.
		return NumberUtils.toInt(getValue());
	}
}
