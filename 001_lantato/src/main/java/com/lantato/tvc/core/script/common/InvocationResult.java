/*
 * Marker values that invoke can return in place of a function's own result.
 */
package com.lantato.tvc.core.script.common;

public enum InvocationResult {

	NO_SUCH_METHOD,
	SCRIPT_ERROR;

}
