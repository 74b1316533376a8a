package com.lantato.tvc.core.xml.ajax;

/**
 * Lets you describe how a value is supposed to be rendered.
 */
public interface DataType {

	/**
	 * Text describing how the value should be rendered.
	 */
	String description();
	
}
