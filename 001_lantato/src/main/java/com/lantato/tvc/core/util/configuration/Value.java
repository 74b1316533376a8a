package com.lantato.tvc.core.util.configuration;

/**
 * Represents a value structure within a {@link Key}.
 */
public interface Value {
	
	String getValue();
	
	boolean toBoolean();
	
	double toDouble();
	
	float toFloat();
	
	int toInteger();

}
