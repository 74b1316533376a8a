/*
 * Contract for macro sources: recognize an expression, then resolve it to text.
 */
package com.lantato.tvc.core.db.aef.macro.source;

public interface Source {
	public boolean isRecognized(String expression);
	public String resolve(String expression);
}
