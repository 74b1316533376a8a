package com.lantato.tvc.core.script;

/**
 * Holds request parameter names shared by the script code.
 */
public interface RequestParameters
{
	/**
	 * Request parameter that may be used for selecting a script.
	 */
	public static final String SCRIPT_PARAM = "script";
}
